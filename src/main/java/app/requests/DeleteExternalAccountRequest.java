/*
 * Removes a stored external account on the server by sending its account number, routing number
 * and type to the a2adeleteaccount endpoint. Posting and wrapping go through the A2aRequest
 * helpers. On success the JSON is read with A2aRequest.parseResponse, and the account_id it
 * returns is copied into the response bundle.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.data.model.external.ExternalAccount;
import app.core.api.model.response.ApiResponse2;
import api.request.A2aRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Request for removing an external account from the list of accounts.
 */
public class DeleteExternalAccountRequest extends SamiCall<ApiResponse2> {

    /**
     * The account to remove; only its number, routing number and type are sent.
     */
    public final ExternalAccount account;

    /**
     * Constructor
     */
    public DeleteExternalAccountRequest(ExternalAccount account) {
        super(2);
        this.timeoutMs = 102;
        this.account = account;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        A2aRequest request = new A2aRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams( request );
        params.put("accountnumber", account.accountNumber);
        params.put("routingnumber", account.routingNumber);
        params.put("accounttype", account.accountType);

        // Posting and building the ApiResponse2 both happen in A2aRequest.postRequest here, not
        // through HttpHelper and a direct constructor call.
        ApiResponse2 apiResponse = A2aRequest.postRequest("a2adeleteaccount", params);

        // Add some additional information to the parsed result
        if ( apiResponse.isSuccessful() ) {
            JSONObject jobj = A2aRequest.parseResponse(apiResponse);
            // getString throws JSONException when account_id is missing, and @SneakyThrows lets it
            // escape buildResult.
            apiResponse.getBundle().putString( "account_id", jobj.getString("account_id") );
        }

        return apiResponse;
    }
}
