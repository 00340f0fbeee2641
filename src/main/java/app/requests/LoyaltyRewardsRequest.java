/*
 * Posts the session parameters, the caller's coordinates and the reward type to the loyaltyrewards
 * endpoint. On success it parses the JSON body into RewardCategories and attaches them to the
 * response as a serializable extra.
 */
package app.requests;

import android.location.Location;
import android.os.Bundle;

import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import rewards.model.RewardCategories;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

import org.json.JSONObject;

/**
 * The {@link SamiCall} to request information about the available rewards.
 */
public class LoyaltyRewardsRequest extends SamiCall<ApiResponse> {

	public final String rewardType;
	public final Location location;

	public LoyaltyRewardsRequest(Location location, String rewardType) {
		super(3);
		timeoutMs = 104;

		this.rewardType = rewardType;
		this.location = location;
	}

	@Override
	public ApiResponse buildResult(RequestParams requestParams) {
		try {
			BasicRequest request = new BasicRequest(requestParams);
			// location must be non-null. Each coordinate is sent as its decimal text, so a
			// latitude of 40.5 goes out as "40.5".
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());
			Map<String, String> params = AppState.getSessionParams(request);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("reward_type", rewardType);

			ApiResponse apiResponse = new ApiResponse(HttpHelper.postJsonRequest("loyaltyrewards", params), false);
			if (apiResponse.isSuccessful()) {
				Bundle extras = new Bundle();
				// The parsed categories are stored under this intent extra key. A body that is not
				// a JSON object throws, and the exception is rethrown to the caller.
				extras.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_REWARDS_BUNDLE", new RewardCategories(new JSONObject(apiResponse.getBody())));

				// Replaces the response's extras with this new bundle rather than adding to the
				// existing one.
				apiResponse.extras = extras;
			}

			return apiResponse;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
