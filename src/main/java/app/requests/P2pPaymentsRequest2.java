/*
 * Loads the full P2P payee list from fullp2ppayments and, on success, parses it into a PayeeList
 * stored as the offers of the shared DataStore. Before the list is stored, each parsed entry gets
 * the same securityQuestionEnabled value read from app resources, overwriting whatever the parser
 * set. The response is returned unchanged.
 */
package app.requests;

import com.dortevik.firstunited.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import app.data.Environment2;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.model.BillPayState;
import app.core.data.model.p2p.ParsedEntry;
import app.core.data.model.p2p.PayeeList;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;
import app.resources.ResourceResolver;

public class P2pPaymentsRequest2 extends SamiCall<ApiResponse2> {

    public P2pPaymentsRequest2() {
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
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("fullp2ppayments", p), false);

            // If the request was successful, then parse the P2P Payments
            if (apiResponse.isSuccess()) {
                Environment2 environment = AppState.environment;
                PayeeList payeeList = new PayeeList(new JSONObject(apiResponse.getBody()));
                DataStore dataStore = (DataStore) environment;

                // Apply the security question setting to every entry
                boolean securityQuestionEnabled = ResourceResolver.instance.getBoolean2(R.string.alias_is_p2p_security_question_enabled);
                for (ParsedEntry entry : payeeList.entries) {
                    entry.securityQuestionEnabled = securityQuestionEnabled;
                }
                // Assigned only after the loop, so the store receives entries whose flag is
                // already set; this replaces any earlier offers.
                dataStore.offers = new BillPayState<>(payeeList);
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
        // The JSONException escapes unwrapped through the erased cast.
        throw (T) thrown;
    }
}
