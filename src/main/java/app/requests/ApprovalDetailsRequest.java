/*
 * Posts the session parameters and one reference id to the approvaldetails service under call id
 * 3, returning the reply without parsing it.
 */
package app.requests;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;


/** Fetches the HTML page that describes one approval (reply text in EXTRA_TEXT). */
public class ApprovalDetailsRequest extends SamiCall<ApiResponse2> {

    public final String referenceId;

    public ApprovalDetailsRequest(String referenceId) {
        super(3);
        timeoutMs = 104;
        this.referenceId = referenceId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        requestParams.put("reference_id", referenceId);
        // Nothing is read from the body here; the reply goes back to the caller as the service
        // sent it.
        return new ApiResponse2(HttpHelper.postJsonRequest("approvaldetails", requestParams), true);
    }
}
