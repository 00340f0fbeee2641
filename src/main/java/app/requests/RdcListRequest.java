/*
 * Fetches the remote deposit list and parses the message array against the app config's getAll()
 * list. On success it stores the parsed items on the shared DataStore as its accounts, wrapped in
 * a BillPayState.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.data.json.JsonMapper;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RdcListRequest extends SamiCall
{
    public RdcListRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        List configs = (List) App.sharedInstance.appConfig.getAll().value;

        Map<String, String> postParams = HttpHelper.postJsonRequest("rdcs", AppState.getSessionParams(request));
        List remoteDeposits;

        // Parsing runs before the success check. A message that is not a JSON array, such as a
        // plain error text, yields an empty list instead of an exception.
        try {
            remoteDeposits = JsonMapper.parseRemoteDeposits(new JSONArray(postParams.get("message")), configs);
        } catch (JSONException e) {
            remoteDeposits = new ArrayList<>();
        }

        ApiResponse<List> response = new ApiResponse<>(postParams, remoteDeposits);
        if (!response.isSuccessful()) {
            return response;
        }

        // Only successful responses reach this point, so a failed call leaves the stored accounts
        // as they were.
        DataStore environment = (DataStore) AppState.environment;
        environment.accounts = new BillPayState(response.items);
        return response;
    }
}
