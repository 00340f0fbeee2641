package app.requests;

import app.core.api.SessionHelper;
import app.core.api.model.responses.ApiResponse2;
import app.net.security.HttpHelper;
import app.core.api.request.OnboardParams;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * Sends an Onboard request
 */
public class OnboardRequest extends SamiCall<ApiResponse2> {

    public OnboardRequest() {
        super(1005);
    }

    /**
     * Sends only the session parameters; the response is returned as is, with no local state
     * changed.
     */
    @Override
    public ApiResponse2 buildResult(final RequestParams params) {

        final OnboardParams call = new OnboardParams(params);
        final Map<String, String> sessionParams = SessionHelper.getSessionParams(call);

        return new ApiResponse2(
                HttpHelper.postJsonRequest("onboard", sessionParams),
                true);
    }
}
