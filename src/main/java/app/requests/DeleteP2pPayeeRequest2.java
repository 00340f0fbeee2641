/*
 * Deletes a P2P payee on the server by its id. When the reply reports success, it also sets the
 * stale flag on the shared offers data in the app configuration before returning the response.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.p2p.Payee;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

/**
 * Deletes a full P2P payee.
 */
public class DeleteP2pPayeeRequest2 extends SamiCall<ApiResponse2> {

    public final Payee payee;

    public DeleteP2pPayeeRequest2(Payee payee) {
        super(4);
        timeoutMs = 106;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        // The payee is first read here, so a null payee passes the constructor and fails only when
        // the request is built.
        params.put("payee_id", payee.id);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("fullp2pdeletepayee", params), true);
        if (response.isSuccess()) {
            App.sharedInstance.appConfig.offers.stale = true;
        }
        return response;
    }
}
