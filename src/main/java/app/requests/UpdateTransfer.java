/*
 * Posts the edited fields of a scheduled transfer to "a2aupdatetransfer" under call id 4. The memo
 * switch is read from the shared payments configuration while the post is being built.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import core.model.transfers.Transfer;

/**
 * Changes a scheduled account-to-account transfer: its amount, start date, recurrence, service
 * type and memo.
 */
public class UpdateTransfer extends SamiCall<ApiResponse2> {

    public final Transfer transfer;

    public UpdateTransfer(Transfer transfer) {
        super(4);
        timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        // The switch is read inside buildResult, not in the constructor, so it reflects the
        // configuration at send time. When the switch is off, memo is sent as null even if the
        // transfer has one.
        boolean memoEnabled = App.sharedInstance.appConfig.payments.value.memoEnabled;
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        // The update is keyed by scheduledTransferId, whereas TransferRefreshRequest uses the
        // transfer's id.
        params.put("transfer_id", transfer.scheduledTransferId);
        params.put("amount", MoneyParser.toRequestAmount(transfer.amount));
        params.put("start_date", DateFormatter.formatDate(transfer.startDate));
        // String.valueOf never returns null, so recurring_count is always in the post. The service
        // type, by contrast, is null when the transfer has none.
        params.put("recurring_count", String.valueOf(transfer.occurrences));
        params.put("recurring_frequency", transfer.frequencyId);
        params.put("memo", memoEnabled ? transfer.memo : null);
        params.put("service_type", transfer.serviceType != null ? transfer.serviceType.code : null);

        return new ApiResponse2(HttpHelper.postJsonRequest("a2aupdatetransfer", params), true);
    }
}
