/*
 * Posts an onboard call with only the base session parameters and returns the response as is.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * Sends an Onboard request
 */
public class OnboardRequest extends SamiCall<ApiResponse2> {

    /**
     * No timeoutMs is set here, so the value SamiCall starts with applies.
     */
    public OnboardRequest() {
        super(1005);
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {

        final BasicRequest call = new BasicRequest(params);
        final Map<String, String> sessionParams = AppState.getSessionParams(call);

        // The response is returned without checking success or touching app state.
        return new ApiResponse2(
                HttpHelper.postJsonRequest("onboard", sessionParams),
                true);
    }
}
