/*
 * Deletes a C2C payee on the server. On success, it removes the matching entry from the app's
 * payee directory, found with findPayee, so the local list reflects the deletion.
 */
package app.requests;

import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import mobile.banking.model.data.c2c.PayeeDirectory;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import com.dortevik.App;

import java.util.List;
import java.util.Map;

/**
 * Deletes a C2C payee.
 */
public class DeleteC2cPayeeRequest extends SamiCall<ApiResponse2> {
    /**
     * Only the value of this id goes to the server, as payee_id.
     */
    public final AccountId payee;

    /**
     * Creates a new DeleteC2cPayeeRequest.
     */
    public DeleteC2cPayeeRequest(AccountId payee) {
        super(2);
        timeoutMs = 102;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {

        BasicRequest call = new BasicRequest(params);
        PayeeDirectory directory = App.sharedInstance.appConfig.storage;
        Map<String, String> sessionParams = AppState.getSessionParams(call);
            sessionParams.put("payee_id", payee.value);
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deletec2cpayee", sessionParams), true);

        // Nothing local changes on failure; on success, whatever findPayee returns is removed, and
        // a result not in the list leaves it unchanged.
        if (response.isSuccessful()) {
            ((List) directory.payees.items).remove(directory.findPayee(payee));
        }
        return response;
    }
}
