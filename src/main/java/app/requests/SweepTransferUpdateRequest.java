/*
 * Updates an existing sweep transfer identified by scheduleId. It sends the monitored and target
 * account numbers, target amount, balance type, balance condition and memo from a
 * ScheduleEditModel to updatesweeptransfer. Successful replies are passed to
 * SweepRequest.handleResponse before being returned; failures skip that step.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.SweepRequest;
import api.request.params.RequestParams;
import app.schedule.entry.ScheduleEditModel;

import java.util.Map;

public class SweepTransferUpdateRequest extends SamiCall<ApiResponse2>
{
    /**
     * This field is not final, unlike the fields of the other requests, so it can be replaced
     * after construction and before buildResult reads it.
     */
    public ScheduleEditModel sweepTransfer;

    public SweepTransferUpdateRequest(ScheduleEditModel sweepTransfer) {
        super(2);
        this.sweepTransfer = sweepTransfer;
        timeoutMs = 102;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        SweepRequest request = new SweepRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("transfer_id", sweepTransfer.scheduleId);

        postParams.put("monitor_accountnumber", sweepTransfer.fromAccount.getAccountNumber());
        postParams.put("transfer_accountnumber", sweepTransfer.toAccount.getAccountNumber());

        // amount is sent through toString() rather than MoneyParser, so its text form is whatever
        // that type produces.
        postParams.put("target_amount", sweepTransfer.amount.toString());
        postParams.put("balance_type", sweepTransfer.schedule.id);
        postParams.put("monitor_balance_condition", sweepTransfer.action.id);
        postParams.put("description", sweepTransfer.memo);

        final Map<String, String> result = HttpHelper.postJsonRequest("updatesweeptransfer", postParams);
        final ApiResponse2 response = new ApiResponse2(result, false);
        if (!response.isSuccessful()) {
            return response;
        }
        SweepRequest.handleResponse(response);
        return response;
    }
}
