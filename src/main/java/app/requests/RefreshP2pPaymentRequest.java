/*
 * Fetches fresh details of one P2P payment from fullp2ppaymentdetails, using the id of the entry
 * passed in. On success it parses the body into a new ParsedEntry and places it in the response
 * extras; nothing in the app state is replaced.
 */
package app.requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.p2p.ParsedEntry;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

/**
 * Loads the current state of one full P2P payment. The refreshed entry is handed back as the
 * extra com.dortevik.intent.extra.PAYMENT.
 */
public class RefreshP2pPaymentRequest extends SamiCall<ApiResponse2> {

    public final ParsedEntry payment;

    public RefreshP2pPaymentRequest(ParsedEntry payment) {
        super(5);
        timeoutMs = 104;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        // The entry's id is sent as transfer_id.
        params.put("transfer_id", payment.id);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("fullp2ppaymentdetails", params), false);
        if (response.isSuccess()) {
            try {
                ParsedEntry refreshed = new ParsedEntry(new JSONObject(response.getBody()));
                // The flag is copied from the entry the caller passed, overriding whatever the
                // parse set on the refreshed entry.
                refreshed.securityQuestionEnabled = payment.securityQuestionEnabled;
                response.getExtras().putSerializable("com.dortevik.intent.extra.PAYMENT", refreshed);
            } catch (JSONException e) {
                // A body that is not valid JSON does not throw. The response gets code 201 and no
                // entry is put into the extras.
                response.code = 201;
            }
        }
        return response;
    }
}
