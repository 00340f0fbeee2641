/*
 * Fetches the person-to-person payee list from the p2ppayees endpoint and parses the message field
 * as a JSON array of objects, each wrapping a p2ppayee object. The parsed list is returned in an
 * ApiResponse. When the response is successful, the list is also stored in the shared DataStore's
 * limits field, wrapped in a BillPayState.
 */
package app.requests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.data.model.BillPayState;
import app.data.p2p.Payee;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.P2pRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;

/**
 * An asynchronous task used to load Payees.
 */
public final class PayeesLoadRequest extends SamiCall {

    public PayeesLoadRequest() {
        super(2);
         timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {

        final P2pRequest request = new P2pRequest(params);
        final Map<String, String> postParams = AppState.getSessionParams(request);
        final Map<String, String> response = HttpHelper.postJsonRequest("p2ppayees", postParams);
        List<Payee> payees;
        try {
            // A malformed message makes the parser throw JSONException, which the catch below
            // turns into an empty list instead of a failed call.
            final JSONArray array = new JSONArray(response.get("message"));
            payees = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = array.getJSONObject(i);
                final JSONObject jPayee = object.getJSONObject("p2ppayee");
                final Payee p = new Payee(jPayee);
                payees.add(p);
            }
        } catch (final JSONException e) {
            // A parse failure discards entries already built: if the third element lacks p2ppayee,
            // the two payees parsed before it are dropped and the list returned is empty.
            payees = new ArrayList<>();
        }
        final ApiResponse2 result = new ApiResponse<>(response, payees);
        // Cache the payees, if the request was successful.
        if (result.isSuccessful()) {
            final DataStore appConfig = (DataStore) AppState.environment;
            appConfig.limits = new BillPayState<>(payees);
        }
        return result;
    }
}
