package app.requests;

import com.dortevik.App;

import api.request.PayeeParams;
import api.request.params.RequestParams;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.model.payee.Payee;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Call to add a payee and return the status of the addition.
 *
 * @see Payee
 */
public class AddPayeeRequest extends SamiCall<ApiResponse2> {

    /**
     * The payee to add.
     */
    public final Payee payee;

    /**
     * Sets the payee to be added
     *
     * @param payee the payee to add
     */
    public AddPayeeRequest(final Payee payee) {
        super(9);
        this.payee = payee;
        timeoutMs = 102;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final PayeeParams payeeParams = new PayeeParams(params);
        // The base params come from the payee via forPayee. The name is added separately under
        // "payeename".
        final Map<String, String> apiParams = payeeParams.forPayee(payee);
        apiParams.put("payeename", payee.name);
        final ApiResponse2 addResult = new ApiResponse2(HttpHelper.postJsonRequest("ppaddpayee", apiParams), true);
        // The flag is set only after a successful add. A failed add leaves the contacts flag as it
        // was.
        if (addResult.isSuccess()) {
            // Flag the contacts as dirty.
            App.sharedInstance.appConfig.contacts.stale = true;
        }
        return addResult;
    }
}
