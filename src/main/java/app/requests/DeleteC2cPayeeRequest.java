package app.requests;

import app.core.api.SessionHelper;
import app.core.api.model.accounts.AccountId;
import app.core.api.model.payees.PayeeDirectory;
import app.core.api.model.responses.ApiResponse2;
import app.net.security.HttpHelper;
import app.core.api.request.DeleteC2cPayeeParams;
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
     * The payee's id is the only request-specific field sent. A null payee throws at the id read,
     * before any request goes out.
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

        DeleteC2cPayeeParams call = new DeleteC2cPayeeParams(params);
        PayeeDirectory directory = App.sharedInstance.appConfig.payeeDirectory;
        AccountId payee = this.payee;
        Map<String, String> sessionParams = SessionHelper.getSessionParams(call);
            sessionParams.put("payee_id", payee.id);
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deletec2cpayee", sessionParams), true);

        // The cached payee list changes only after the server reports success, so a failed delete
        // leaves the directory as it was.
        if (response.isSuccessful()) {
            ((List) directory.payeeList.items).remove(directory.accountIndex.items.get(payee));
        }
        return response;
    }
}
