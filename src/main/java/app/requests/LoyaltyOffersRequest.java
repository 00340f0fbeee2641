package app.requests;

import android.location.Location;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.core.common.platform.loyalty.model.AllOffers;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

/**
 * Loads loyalty offers near a location and puts them in the response bundle.
 */
public class LoyaltyOffersRequest extends SamiCall<ApiResponse2> {

	public final Location location;

	public LoyaltyOffersRequest(final Location location) {
		super(9);
		this.timeoutMs = 104;
		this.location = location;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest handle = new BasicRequest(key);
		// location must be non-null; coordinates are sent as decimal text, e.g. 40.5 becomes
		// "40.5".
		final String latitude = String.valueOf(location.getLatitude());
		final String longitude = String.valueOf(location.getLongitude());
		final Map<String, String> params = AppState.getSessionParams(handle);

		params.put("latitude", latitude);
		params.put("longitude", longitude);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loyaltyoffers", params), false);
		if (response.isSuccessful()) {
			final Bundle extras = new Bundle();

			JSONObject responseJson;
			responseJson = new JSONObject(response.getBody());
			final AllOffers offers = new AllOffers(responseJson);
			// Uses the same extra key as LoyaltyActivitiesRequest, so readers of that key get an
			// AllOffers here instead of a BuzzPointsAllOffers.
			extras.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS", offers);

			// Replaces the whole bundle; on failure it is left untouched.
			response.extras = extras;
		}

		return response;
	}
}
