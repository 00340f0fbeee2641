/*
 * Loads bill-pay information from the billpayments endpoint and, on success, parses the reply into
 * BillPayInfo and stores it as the settings of the shared DataStore. The response is returned
 * unchanged, so the parsed data reaches callers only through the store.
 */
package app.requests;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import app.data.Environment2;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.model.BillPayState;
import e.f.f.j.bills.BillPayInfo;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;

public class BillPaymentsRequest extends SamiCall<ApiResponse2> {

    public BillPaymentsRequest() {
        super(1);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            // Build request parameters
            BasicRequest ctx = new BasicRequest(params);
            Map<String, String> p = AppState.getSessionParams(ctx);

            // Build request
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("billpayments", p), false);

            // If the request was successful, then save the bill payments
            if (apiResponse.isSuccess()) {
                Environment2 environment = AppState.environment;
                BillPayInfo billPayInfo = new BillPayInfo(new JSONObject(apiResponse.getBody()));
                // AppState.environment must be a DataStore or this cast throws ClassCastException;
                // the assignment replaces any earlier settings.
                DataStore dataStore = (DataStore) environment;
                dataStore.settings = new BillPayState<>(billPayInfo);
            }//end if

            // Return the request object
            return apiResponse;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased cast lets the JSONException escape unwrapped as if unchecked.
        throw (T) thrown;
    }

}
