/*
 * Creates a sweep transfer from a ScheduleEditModel. The model's fields are added to the session
 * parameters and posted to "addsweeptransfer". On success, the response goes to
 * SweepRequest.applyResult. The response is returned whether the call succeeded or failed.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.schedule.entry.ScheduleEditModel;
import app.net.security.HttpHelper;
import api.request.SweepRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * Adds a sweep transfer.
 */
public class AddSweepTransferRequest extends SamiCall<ApiResponse2> {
    public AddSweepTransferRequest(ScheduleEditModel t) {
        super(ID);

        sweepTransfer = t;
        timeoutMs = 102;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final SweepRequest r = new SweepRequest(params);

        final ScheduleEditModel edits = sweepTransfer;

        final Map<String, String> xml = AppState.getSessionParams(r);
        // The from account is the one being monitored and the to account receives the transfer.
        // The schedule id is sent as the balance type and the action id as the balance condition.
        // A null field in the model throws here, before anything is sent.
        xml.put("monitor_accountnumber", edits.fromAccount.getAccountNumber());
        xml.put("transfer_accountnumber", edits.toAccount.getAccountNumber());
        xml.put("target_amount", edits.amount.toString());
        xml.put("balance_type", edits.schedule.id);
        xml.put("monitor_balance_condition", edits.action.id);
        xml.put("description", edits.memo);

        final ApiResponse2 response =  new ApiResponse2(HttpHelper.postJsonRequest("addsweeptransfer", xml),
                false);

        if (response.isSuccess()) {
          // applyResult runs only for a successful response, so a failed request leaves any state
          // it maintains unchanged.
          SweepRequest.applyResult(response);
        }

        return response;
    }

    /**
     * The details of the sweep transfer to be sent.
     */
    public ScheduleEditModel sweepTransfer;

    private static final int ID = 1;
}
