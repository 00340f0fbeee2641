/*
 * Posts an update for one mobile user to updatemobileuser, sending the profile id, a lock flag and
 * the invalid login count given to the constructor.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import payments.model.UserProfile;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

public class MobileUserUpdateRequest extends SamiCall<ApiResponse2> {
    public final UserProfile mobileUser;
    public final int invalidLoginCount;

    public MobileUserUpdateRequest(UserProfile user, int invalidLoginAttempts) {
        super(19);
        timeoutMs = 102;

        mobileUser = user;
        invalidLoginCount = invalidLoginAttempts;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest ctx = new BasicRequest(params);
        final UserProfile u = mobileUser;

        String id = u.id;
        // The flag sent is the opposite of the profile's current isLocked: a locked profile (true)
        // sends is_locked=false, and an unlocked one sends true.
        boolean isLocked = !u.isLocked;
        int count = invalidLoginCount;

        Map<String, String> parameters = AppState.getSessionParams(ctx);
        parameters.put("id", id);
        parameters.put("is_locked", Boolean.toString(isLocked));
        parameters.put("invalid_number_of_logins", Integer.toString(count));

        // Build request
        return new ApiResponse2(HttpHelper.postJsonRequest("updatemobileuser", parameters), true);
    }
}
