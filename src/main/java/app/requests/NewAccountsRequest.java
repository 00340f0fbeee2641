/*
 * Posts only the session parameters to the newaccts endpoint and returns the response unchanged;
 * no body is parsed and no stored state is touched, so handling of the result is left to the
 * caller.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class NewAccountsRequest extends SamiCall<ApiResponse2> {

    public NewAccountsRequest() {
        super(7604);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams key) {
        final BasicRequest request = new BasicRequest(key);

        final Map<String, String> params = AppState.getSessionParams(request);

        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("newaccts", params), true);

        return response;
    }

}
