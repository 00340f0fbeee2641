package app.requests;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.data.telvilia.model.TelviLiaAllOffers;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

/**
 * Loads loyalty activities and exposes them as a BuzzPointsAllOffers in the response bundle.
 */
public class LoyaltyActivitiesRequest extends SamiCall<ApiResponse2> {

    public LoyaltyActivitiesRequest() {
		super(12);
		this.timeoutMs = 104;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest handle = new BasicRequest(key);
		final Map<String, String> params = AppState.getSessionParams(handle);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loyaltyactivities", params), false);
		if (response.isSuccessful()) {
			final Bundle extras = new Bundle();

			JSONObject responseJson;
			responseJson = new JSONObject(response.getBody());

			final TelviLiaAllOffers offers = new TelviLiaAllOffers(responseJson);
			extras.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS", offers);

			// This replaces the whole bundle, not just one extra; on failure the bundle is left
			// untouched.
			response.extras = extras;
		}

		return response;
	}
}
