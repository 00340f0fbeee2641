/*
 * Enables or disables a debit card by posting its card number and the wanted state, as a "true" or
 * "false" string, with the session parameters to "toggledebitcard". The response is returned as
 * built, with no local state changed.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.CardFilterType;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Enables or disables a debit card.
 */
public final class ToggleDebitCard extends SamiCall<ApiResponse> {

	public final String cardNumber;

	public final boolean enabled;

	public ToggleDebitCard(String cardNumber, boolean enabled) {

		// The card number is added unchanged, and enabled is sent through Boolean.toString, so
		// false is sent as "false".
		super(2);

		timeoutMs = 104;
		
		this.cardNumber = cardNumber;
		this.enabled = enabled;
	}
	
	@Override
	public ApiResponse buildResult(RequestParams params) {

		final CardFilterType request = new CardFilterType(params);

		final Map<String, String> requestParams = AppState.getSessionParams(request);

		requestParams.put("cardnumber", cardNumber);
		requestParams.put("is_enabled", Boolean.toString(enabled));

		return new ApiResponse(HttpHelper.postJsonRequest("toggledebitcard", requestParams), true);
	}

}
