/*
 * Updates an existing pay-people payee. PayeeRequest builds the parameter map from the payee, the
 * payee's internalId is added as template_id, and the map is posted to "ppupdatepayee". On success
 * the app config's contacts are flagged stale before the response is returned.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.model.payee.Payee;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * This service updates an existing payee for pay people transfers.
 */
public class UpdatePayee extends SamiCall<ApiResponse> {

    public final Payee payee;

    public UpdatePayee(Payee payee) {

        super(10);

        this.payee = payee;

        this.timeoutMs = 102;
    }

    @Override
    public ApiResponse buildResult(RequestParams params) {

        // The map comes from PayeeRequest.buildParams rather than AppState.getSessionParams, so
        // its contents depend on that builder.
        Map<String, String> requestParams = new PayeeRequest(params).buildParams(payee);

        requestParams.put("template_id", payee.internalId);

        final ApiResponse response = new ApiResponse(HttpHelper.postJsonRequest("ppupdatepayee", requestParams), true);

        // Only a successful update sets the contacts stale flag; a failure returns the response
        // with the flag as it was.
        if (response.isSuccessful()) {

            App.sharedInstance.appConfig.contacts.stale = true;
        }

        return response;
    }

}
