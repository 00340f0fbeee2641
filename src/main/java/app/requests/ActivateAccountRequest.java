/*
 * Sends an account-activation call carrying an account number and two amounts, and returns the
 * server's reply as it comes back. The constructor stores the three values, and buildResult later
 * adds them to the session parameters and posts them under the "a2aactivateaccount" operation
 * through AccountActivationRequest.send.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.api.request.AccountActivationRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class ActivateAccountRequest extends SamiCall<ApiResponse2>
{
    public final String accountNumber;
    public final String amount1;
    public final String amount2;

    public ActivateAccountRequest(String accountNumber, String amount1, String amount2)
    {
        super(1);

        timeoutMs = 102;

        this.accountNumber = accountNumber;
        this.amount1 = amount1;
        this.amount2 = amount2;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final AccountActivationRequest accountActivationRequest = new AccountActivationRequest(requestParams);

        // Session parameters are gathered first so the three entries below are added to the same
        // map that is sent, and replace any same-named keys in it.
        Map<String, String> params = AppState.getSessionParams(accountActivationRequest);

        params.put("accountnumber", accountNumber);

        params.put("amount1", amount1);

        params.put("amount2", amount2);

        return AccountActivationRequest.send("a2aactivateaccount", params);
    }
}
