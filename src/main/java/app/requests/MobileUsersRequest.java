/*
 * Fetches the business's mobile users from the mobileusers service. On success, the body is
 * wrapped in a UserList and stored as a serializable extra on the returned response.
 */
package app.requests;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import payments.model.UserList;

/** Lists the business's mobile users (extra SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE). */
public class MobileUsersRequest extends SamiCall<ApiResponse2> {

    public MobileUsersRequest() {
        super(18);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("mobileusers", requestParams), false);
        if (response.isSuccessful()) {
            try {
                // The body must be a top-level JSON array. An object or malformed text raises
                // JSONException, which is rethrown unchecked instead of being turned into an error
                // code.
                response.ensureExtras().putSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE",
                        new UserList(new JSONArray(response.getBody())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
