/*
 * Posts only the session parameters, with no extra fields, to the "security" service and wraps the
 * reply in an ApiResponse2. The constructor sets call id 7 and the timeout value.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Turns PIN login off through the "security" service (call 7; call 6, UpdatePinRequest, turns it
 * on).
 */
public class SecurityRequest extends SamiCall<ApiResponse2> {

    public SecurityRequest() {
        super(7);
        this.timeoutMs = 105;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);
        // The reply body is not inspected here, so success or failure is left to whoever reads the
        // returned response.
        return new ApiResponse2(HttpHelper.postJsonRequest("security", params), true);
    }
}
