/*
 * Posts the chosen delivery method, target and intent to the code_submit service under call id
 * 1374 and returns the reply unchanged.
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
 * Asks the server to send a step-up security code by the chosen method to the chosen target.
 */
public class CodeSubmitRequest extends SamiCall<ApiResponse2> {

    public final String method;
    public final String target;
    public final String intent;

    public CodeSubmitRequest(String method, String target, String intent) {
        super(1374);
        this.method = method;
        this.target = target;
        this.intent = intent;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        // The intent goes out under the key hrt_intent, while method and target keep their own
        // names; all three are fixed when the request is built.
        params.put("hrt_intent", intent);
        params.put("method", method);
        params.put("target", target);
        return new ApiResponse2(HttpHelper.postJsonRequest("code_submit", params), true);
    }
}
