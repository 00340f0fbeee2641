/*
 * Deletes one bill payment by id through the ppdeletebillpayment endpoint. buildResult adds
 * payment_id to the session parameters and posts them. On a successful response it marks the
 * shared contacts data stale, so later reads can tell that data no longer matches the server.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class DeleteBillPaymentRequest extends SamiCall<ApiResponse2> {

    public final String paymentId;

    public DeleteBillPaymentRequest(String paymentId) {
        super(6);
        this.paymentId = paymentId;
        timeoutMs = 106;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        BasicRequest request = new BasicRequest(params);
        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("payment_id", paymentId);
        Map<String, String> response = HttpHelper.postJsonRequest("ppdeletebillpayment", postParams);
        ApiResponse2 result = new ApiResponse2(response, true);
        if (result.isSuccessful()) {
            // The flag is set only on success, so a failed delete leaves the contacts data marked
            // as it was.
            App.sharedInstance.appConfig.contacts.stale = true;
        }
        return result;
    }
}
