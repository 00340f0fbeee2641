/*
 * Fetches the server's details for one bill payment and writes them into the BillPayment object
 * the caller passed in. buildResult posts the session parameters and the payment id to
 * billpaymentdetails. On success it reads the first entry of the billpaymentHistory array and
 * fills the payment from it, using the profile's history setting. It then puts that same object in
 * the response extras. The result wraps the raw response together with the mutated payment, and
 * checked exceptions from JSON parsing are rethrown unchecked.
 */
package app.requests;

import android.os.Bundle;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import support.json.JsonParser;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayment;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillPaymentDetailsRequest extends SamiCall {
    public final BillPayment billPayment;

    /** Sets the bill payment whose details are requested.
     *
     * @param billPayment bill payment to fill with the details
     */
    public BillPaymentDetailsRequest(BillPayment billPayment) {
        super(2);
        timeoutMs = 104;
        this.billPayment = billPayment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        try {
            final BasicRequest params = new BasicRequest(requestParams);


            final Map<String, String> apiParams = AppState.getSessionParams(params);
            apiParams.put("impl", "RALTEVIA_IPAY");
            apiParams.put("billpayment_id", billPayment.id);
            final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpaymentdetails", apiParams), false);



            if (response.isSuccess()) {
                // Only index 0 is read. An empty billpaymentHistory array makes getJSONObject
                // throw a JSONException, which leaves through sneakyThrow.
                final JSONArray json = new JSONObject(response.getBody()).getJSONArray("billpaymentHistory");
                final boolean isBPEnableHistory = ((DataStore) AppState.environment).profile.value.enableHistory;
                JsonParser.fillBillPayment(billPayment, json.getJSONObject(0), isBPEnableHistory);

                final Bundle extras = new Bundle();
                extras.putSerializable("com.dortevik.intent.extra.PAYMENT", billPayment);
                response.extras = extras;
            }

            // The payment is wrapped even after a failed call, in which case it still holds the
            // values it had before.
            return new ObjectResponse<BillPayment>(response,billPayment);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // propagates unchanged. The method never returns; its RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
