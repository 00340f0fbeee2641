/*
 * Deletes a tax payment through the deletetaxpayment endpoint, sending the value of the stored
 * AccountId as payment_id with the session parameters, and returns the wrapped response without
 * touching any cached state.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class DeleteTaxPaymentRequest extends SamiCall<ApiResponse2> {

    public AccountId taxPayment;

    public DeleteTaxPaymentRequest(AccountId taxPayment) {
        super(2);
        this.taxPayment = taxPayment;
        this.timeoutMs = 102;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest request = new BasicRequest(params);

        final Map<String, String> postParams = AppState.getSessionParams(request);
        // taxPayment is a public, non-final field, so whatever it holds when buildResult runs is
        // what gets sent; if it is null, this line throws before any network call.
        postParams.put("payment_id", taxPayment.value);


        final Map<String, String> response = HttpHelper.postJsonRequest("deletetaxpayment",
                postParams);
        return new ApiResponse2(response, true);
    }
}
