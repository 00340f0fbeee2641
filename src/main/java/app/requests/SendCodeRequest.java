/*
 * Adds the intent, the delivery method and the entered code to the session parameters and posts
 * them to the "send_code" service in one call. The wrapped reply is returned unchanged.
 */
package app.requests;

import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Sends the step-up security code the user entered (from a message or a hard token) for checking.
 */
public class SendCodeRequest extends SamiCall<ApiResponse2> {

    public final String method;
    public final String code;
    public final String intent;

    public SendCodeRequest(String method, String code, String intent) {
        super(1371);
        this.method = method;
        this.code = code;
        this.intent = intent;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        // All three values are put exactly as given, with no local null or format check, so
        // callers must supply them in the form the service accepts.
        params.put("hrt_intent", intent);
        params.put("method", method);
        params.put("code", code);
        return new ApiResponse2(HttpHelper.postJsonRequest("send_code", params), true);
    }
}
