/*
 * Fetches the list of transfers from a2atransfers and parses the response's message entry into
 * TransferSettings. On success it stores the settings on the data environment as a new
 * BillPayState. A message that is not valid JSON yields default settings instead of an exception,
 * and the result is built from the raw response map.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.data.model.BillPayState;
import core.model.transfers.TransferSettings;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.A2aRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a list of transfers
 */
public class TransfersRequest2 extends SamiCall {

    public TransfersRequest2() {
        super(6);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        A2aRequest request = new A2aRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);

        // The raw response map is kept here rather than wrapped first, because the body is read
        // straight from its message entry.
        Map<String, String> response = HttpHelper.postJsonRequest("a2atransfers", params);

        TransferSettings transfersResult;
        try {
            transfersResult = TransferSettings.parse(new JSONObject(response.get("message")));
        } catch (JSONException e) {
            // A parse failure gives default-constructed settings instead of throwing.
            transfersResult = new TransferSettings();
        }

        ObjectResponse<TransferSettings> result = new ObjectResponse<>(response, transfersResult);
        // Stored transfers are replaced only on success; the cast requires AppState.environment to
        // be a DataStore, or it throws ClassCastException.
        if (result.isSuccessful()) {
            // Store the information about existing transfers
            ((DataStore) AppState.environment).payments = new BillPayState<>(result.data);
        }

        return result;
    }
}
