/*
 * Deletes a bill payment by id through deletebillpayment, optionally limited to the next
 * occurrence only, and on success marks the cached settings entry stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class DeleteBillPaymentRequest2 extends SamiCall<ApiResponse2>
{
    public final String billPaymentId;
    public final boolean nextOnly;

    public DeleteBillPaymentRequest2(String billPaymentId, boolean nextOnly) {
        super(3);
        timeoutMs = 106;

        this.billPaymentId = billPaymentId;
        this.nextOnly = nextOnly;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest context = new BasicRequest(params);

        Map<String, String> sessionParams = AppState.getSessionParams(context);
        sessionParams.put("billpayment_id", billPaymentId);
        // next_only is sent only when the flag is true; false leaves the key out rather than
        // sending "false".
        if (nextOnly)
        {
            sessionParams.put("next_only", "true");
        }
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deletebillpayment", sessionParams), true);
        if(response.isSuccess())
        {
            // The stale flag is set only after a successful delete; a failed response is returned
            // as is.
            App.sharedInstance.appConfig.settings.stale = true;
        }
        return response;

    }
}
