/*
 * Posts the transfer's id to "a2atransferdetails" and, on success, parses the body into a new
 * Transfer that is placed in the response extras. The Transfer passed in is only read for its id
 * and is never changed.
 */
package app.requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import core.model.transfers.Transfer;

/**
 * Loads the current state of one account-to-account transfer. The refreshed transfer is handed
 * back as the extra "transfer".
 */
public class TransferRefreshRequest extends SamiCall<ApiResponse2> {

    public final Transfer transfer;

    public TransferRefreshRequest(Transfer transfer) {
        super(8);
        timeoutMs = 104;
        this.transfer = transfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        params.put("transfer_id", transfer.id);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("a2atransferdetails", params), false);
        if (response.isSuccess()) {
            try {
                response.getExtras().putSerializable("transfer", new Transfer(new JSONObject(response.getBody())));
            } catch (JSONException e) {
                // When a success reply cannot be parsed as a transfer, the response code is
                // overwritten with 201 and no "transfer" extra is set. The reply therefore no
                // longer carries the code it arrived with.
                response.code = 201;
            }
        }
        return response;
    }
}
