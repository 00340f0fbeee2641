/*
 * Posts the item's reference id and the approve flag to the approvalaction service under call id
 * 2, and on a successful reply marks the app config's branches data stale.
 */
package app.requests;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import e.f.f.j.transaction.Transaction;

/** Approves or rejects one pending approval; the reply text is shown. Success reloads the list. */
public class ApprovalActionRequest extends SamiCall<ApiResponse2> {

    public final Transaction item;
    public final boolean approve;

    public ApprovalActionRequest(Transaction item, boolean approve) {
        super(2);
        timeoutMs = 102;
        this.item = item;
        this.approve = approve;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        requestParams.put("reference_id", item.referenceId);
        // The flag is sent as the text true or false.
        requestParams.put("approve", String.valueOf(approve));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("approvalaction", requestParams), true);
        if (response.isSuccessful()) {
            // Only a successful reply marks the data stale; a failed one leaves it as it was.
            com.dortevik.App.sharedInstance.appConfig.branches.stale = true;
        }
        return response;
    }
}
