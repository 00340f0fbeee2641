/*
 * Deletes an iPay bill pay payee through the deletepayee service, sending the payee id and a fixed
 * implementation tag with the session parameters. A successful reply sets the shared profile's
 * stale flag before the response is returned.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

/**
 * Deletes an iPay payee. Success marks the bill pay profile for reloading.
 */
public class DeletePayeeRequest2 extends SamiCall<ApiResponse2> {

    public final BillPayIpayPayee payee;

    public DeletePayeeRequest2(BillPayIpayPayee payee) {
        super(7);
        timeoutMs = 102;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        requestParams.put("impl", "RALTEVIA_IPAY");
        requestParams.put("payee_id", payee.id);
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deletepayee", requestParams), true);
        // The stale flag is set only after the server reports success; a failed delete leaves the
        // profile flag as it was.
        if (response.isSuccessful()) {
            App.sharedInstance.appConfig.profile.stale = true;
        }
        return response;
    }
}
