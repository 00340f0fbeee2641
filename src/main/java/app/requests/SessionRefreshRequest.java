/*
 * Posts the current session parameters, built from a SessionInfoRequest, to the refreshsession
 * endpoint and returns the wrapped response; nothing else is sent and no local state is changed
 * here.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.SessionInfoRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class SessionRefreshRequest extends SamiCall<ApiResponse2> {

    public SessionRefreshRequest() {
        super(99906);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        SessionInfoRequest request = new SessionInfoRequest(params);
        Map<String, String> response = HttpHelper.postJsonRequest("refreshsession",
                AppState.getSessionParams(request));
        return new ApiResponse2(response, true);
    }
}
