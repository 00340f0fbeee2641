/*
 * Deletes a payee by id through the internal_p2p_payee_delete endpoint and, on success, removes
 * the matching entry from the shared payee list in the journal. The entry to remove is looked up
 * in journal.payeeChanges with the same AccountId that was sent, so the local list follows the
 * server change.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import app.payments.model.PaymentsState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import api.request.params.RequestParams;

import java.util.List;
import java.util.Map;

public class PayeeDeleteRequest extends SamiCall<ApiResponse2> {

    public final AccountId payee;

    public PayeeDeleteRequest(AccountId payee) {
        super(18);
        timeoutMs = 106;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {

        PayeeRequest request = new PayeeRequest(params);
        PaymentsState journal = App.sharedInstance.appConfig.journal;

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("payeeId", payee.value);

        Map<String, String> response = HttpHelper.postJsonRequest("internal_p2p_payee_delete",
                postParams);

        ApiResponse2 result = new ApiResponse2(response, true);

        // A failed response leaves the cached payee list untouched, so the payee still shows
        // locally.
        if (result.isSuccessful()) {
            ((List) journal.payees.value).remove(journal.payeeChanges.get(payee));
        }

        return result;
    }
}
