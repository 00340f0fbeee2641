package app.requests;

import java.util.Map;

import com.dortevik.App;

import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Cancels a scheduled loan transfer: the whole transfer or series (full), or only its next
 * occurrence. Call 4.
 */
public final class CancelTransferRequest extends SamiCall<ApiResponse2> {

    public final AccountId transferId;
    public final boolean full;

    public CancelTransferRequest(AccountId transferId, boolean full) {
        super(4);
        timeoutMs = 102;
        this.transferId = transferId;
        this.full = full;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("id", transferId.value);
        sessionParams.put("cancel_type", full ? "series" : "next_occurrence");
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loan_transfer_cancel", sessionParams), true);
        // As after a create or an update, the cached loan transfers are flagged as invalidated.
        if (response.isSuccess()) {
            App.sharedInstance.appConfig.weatherState.stale = true;
        }
        return response;
    }
}
