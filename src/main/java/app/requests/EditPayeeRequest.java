/*
 * Sends an edited payee to the internal_p2p_payee_edit endpoint and, when the server accepts it,
 * swaps the edited object into the shared payee list held in the journal. buildResult builds the
 * post from session parameters plus payee fields, skipping empty names and account numbers that
 * start with an opening parenthesis. It then finds the old list entry through
 * journal.payeeChanges, keyed by the payee id.
 */
package app.requests;

import android.text.TextUtils;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.payments.model.Payee;
import app.payments.model.PaymentsState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import api.request.params.RequestParams;

import java.util.List;
import java.util.Map;

public class EditPayeeRequest extends SamiCall<ApiResponse2> {

    public final Payee payee;

    public EditPayeeRequest(Payee payee) {
        super(23);
        timeoutMs = 105;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        PayeeRequest request = new PayeeRequest(params);
        PaymentsState journal = App.sharedInstance.appConfig.journal;

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("payeeId", payee.getId().value);
        if (!TextUtils.isEmpty(payee.getFirstName())) {
            postParams.put("firstName", payee.getFirstName());
        }
        if (!TextUtils.isEmpty(payee.getLastName())) {
            postParams.put("lastName", payee.getLastName());
        }

        // Unlike the first and last names, nickname is put in without an emptiness check.
        postParams.put("nickname", payee.getNickname());
        if (!(TextUtils.isEmpty(payee.getAccountNumber()))) {
            // Only the first character is checked: an account number such as "(1234)" is left out
            // of the post, while "561234" is sent.
            String disabledString = payee.getAccountNumber().substring(0, 1);
            if (!disabledString.equals("(")) {
                postParams.put("accountNumber", payee.getAccountNumber());
            }
        }
        if (payee.getAccount() != null) {
            postParams.put("accountType", payee.getAccount().getId().value);
        }

        Map<String, String> response = HttpHelper.postJsonRequest("internal_p2p_payee_edit",
                postParams);

        ApiResponse2 result = new ApiResponse2(response, true);

        if (result.isSuccessful()) {
            // Replace the stored Payee with the edited one.
            List list = (List) journal.payees.value;
            // The position comes from the object payeeChanges holds for this id, not from
            // comparing the edited payee, so the stored original is the one replaced.
            int index = list.indexOf(journal.payeeChanges.get(payee.getId()));
            list.set(index, payee);
        }
        return result;
    }
}
