/*
 * Cancels one person-to-person transfer by posting its id to fullp2pcancelpayment, and on success
 * marks the app's cached offers entry stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import app.data.AppState;
import app.core.data.model.p2p.ParsedEntry;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class CancelP2pPaymentRequest extends SamiCall<ApiResponse2>
{
    public final ParsedEntry transfer;

    public CancelP2pPaymentRequest(ParsedEntry transfer) {
        super(3);

        this.transfer = transfer;

        timeoutMs = 106;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest context = new BasicRequest(params);

        Map<String, String> sessionParams = AppState.getSessionParams(context);
        sessionParams.put("transfer_id", transfer.id) ;

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("fullp2pcancelpayment", sessionParams), true);

        if (response.isSuccess())
        {
            App.sharedInstance.appConfig.offers.stale = true;
        }

        // The response is returned unchanged whether or not it succeeded; only the stale flag
        // depends on success.
        return response;
    }
}
