/*
 * Deletes a bill-pay payee by posting its payeeId with the session parameters to "deletepayee". On
 * success it sets the stale flag on the app config's settings.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.bills.Payee;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * This service deletes a payee.
 */
public class DeletePayee extends SamiCall<ApiResponse> {

    public final Payee payee;

    public DeletePayee(Payee payee) {

        super(102);

        timeoutMs = 102;

        this.payee = payee;
    }

    @Override
    public ApiResponse buildResult(RequestParams params) {

        final BasicRequest request = new BasicRequest(params);

        final String payeeId = payee.payeeId;

        final Map<String, String> requestParams = AppState.getSessionParams(request);

        requestParams.put("payee_id", payeeId);

        final ApiResponse response = new ApiResponse(HttpHelper.postJsonRequest("deletepayee", requestParams), true);

        if (response.isSuccessful()) {

            // Only a successful delete sets the flag; a failed one leaves the settings flag as it
            // was.
            App.sharedInstance.appConfig.settings.stale = true;
        }

        return response;
    }
}
