/*
 * Turns one category filter for a debit card on or off by posting the card number, category and
 * flag to toggledebitcardcategoryfilter. The request keeps its inputs in final fields. Its result
 * is the plain wrapped response, with no body parsing or extras.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.CardFilterType;
import api.request.params.RequestParams;

import java.util.Map;

public final class ToggleDebitCardFilterRequest extends SamiCall<ApiResponse2> {

    public final String cardNumber;
    public final String category;
    public final boolean enabled;

    public ToggleDebitCardFilterRequest(final String cardNumber,
                                        final String category,
                                        final boolean enabled) {
        super(3);
        this.timeoutMs = 102;
        this.cardNumber = cardNumber;
        this.category = category;
        this.enabled = enabled;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        // CardFilterType takes the place of BasicRequest here; it is used only to build the
        // session parameters.
        final CardFilterType request = new CardFilterType(requestParams);

        final Map<String, String> params = AppState.getSessionParams(request);
        params.put("cardnumber", cardNumber);
        params.put("category", category);
        // The flag is sent as the text true or false.
        params.put("is_enabled", Boolean.toString(enabled));

        final Map<String, String> response =
                HttpHelper.postJsonRequest("toggledebitcardcategoryfilter", params);
        // Success and failure are both returned as the wrapped response, with nothing stored
        // locally.
        return new ApiResponse2(response, true);
    }

}
