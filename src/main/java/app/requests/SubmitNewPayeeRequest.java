/*
 * Creates an internal person-to-person payee on the server and adds a local copy to the payments
 * state. buildResult sends the first and last name and the account number. It adds the nickname
 * only when it is not empty, and the account type only when an account is set. A successful
 * response yields a PayeeImpl with the server-assigned id and a masked account number, which is
 * appended to the journal's payee list.
 */
package app.requests;

import android.text.TextUtils;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import app.core.api.model.response.ApiResponse2;
import app.bank.client.model.identity.AccountId;
import app.payments.model.Payee;
import app.payments.model.PaymentsState;

import java.util.List;
import java.util.Map;

/**
 * Request to create an internal person-to-person payee.
 *
 * @see Payee
 */
public class SubmitNewPayeeRequest extends SamiCall<ApiResponse2> {

    public final Payee internalPayee;

    /**
     * Creates the request for the given payee
     *
     * @param externalPayee the {@link Payee} to add
     */
    public SubmitNewPayeeRequest(Payee externalPayee) {
        super(17);
        timeoutMs = 102;
        this.internalPayee = externalPayee;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest payeeCreateParams = new BasicRequest(params);
        final PaymentsState journal = App.sharedInstance.appConfig.journal;
        final Payee payee = internalPayee;
        final Map<String, String> apiParams = AppState.getSessionParams(payeeCreateParams);

        // TextUtils.isEmpty treats null and the empty string alike, so either one leaves the
        // nickname key out.
        if (!TextUtils.isEmpty(payee.getNickname())) {
            apiParams.put("nickname", payee.getNickname());
        }
        apiParams.put("firstName", payee.getFirstName());
        apiParams.put("lastName", payee.getLastName());
        apiParams.put("accountNumber", payee.getAccountNumber());
        if (payee.getAccount() != null) {
            apiParams.put("accountType", payee.getAccount().getId().value);
        }

        final ApiResponse2 addResult = new ApiResponse2(HttpHelper.postJsonRequest("internal_p2p_payee_create", apiParams), true);

        if (addResult.isSuccess()) {
            Payee.PayeeImpl newPayee = new Payee.PayeeImpl();
            // The id is read from the response's values map; a missing id passes null to
            // AccountId.
            newPayee.id = new AccountId(addResult.values.get("id"));
            newPayee.nickname = payee.getNickname();
            newPayee.firstName = payee.getFirstName();
            newPayee.lastName = payee.getLastName();
            // Only the masked account number is kept locally; the full number was sent to the
            // server above.
            newPayee.accountNumber = UiHelper.maskAccountNumber((CharSequence) payee.getAccountNumber()).toString();
            newPayee.account = payee.getAccount();
            ((List) journal.payees.value).add(newPayee);
        }

        return addResult;
    }
}
