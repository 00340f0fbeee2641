package app.requests;

import android.content.Intent;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.transfers.Transfer;

/**
 * Deletes the rule (recurrence or reminder) of a MibeRa payee (billpay_rule_delete, call id 10:
 * payee_id, rule_id of the payee's first rule). The reply's text comes back as extras
 * com.dortevik.extra.SNACKBAR_TEXT and android.intent.extra.TEXT; the cached data is marked stale.
 */
public class CancelRecurrenceRequest extends SamiCall<ApiResponse2> {

    public final Transfer transfer;

    public CancelRecurrenceRequest(Transfer transfer) {
        super(10);
        this.timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("payee_id", transfer.payeeName);
        if (transfer.hasInstallments()) {
            params.put("rule_id", transfer.installments.get(0).id);
        }
        ApiResponse2 response = CancelPaymentRequest2.snackbarReply(
                new ApiResponse2(HttpHelper.postJsonRequest("billpay_rule_delete", params), false));
        if (response.isSuccess()) {
            response.extras.putString(Intent.EXTRA_TEXT, response.extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));
        }
        return response;
    }
}
