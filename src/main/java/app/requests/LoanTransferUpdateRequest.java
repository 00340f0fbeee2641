/*
 * Updates a scheduled loan transfer by posting its id, its from and to accounts, and whichever
 * optional fields are set to loan_transfer_update. Null optional fields are left out of the
 * request rather than sent as empty values. The recurrence end is encoded from the ordinal of the
 * termination condition's type, either as an end date, a count or until canceled. On success the
 * cached weatherState entry is marked stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import app.data.AppState;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.util.format.DateFormatter;

public final class LoanTransferUpdateRequest extends SamiCall<ApiResponse2> {
    public final ScheduledBill loanTransfer;

    public LoanTransferUpdateRequest(ScheduledBill loanTransfer) {
        super(3);
        timeoutMs = 102;
        this.loanTransfer = loanTransfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest context = new BasicRequest(params);
        PaymentSetup.RecurrenceEnd recurrenceEnd;
        String recurrenceCount;

        Map<String, String> sessionParams = AppState.getSessionParams(context);
        // id, account and payee must be non-null, because these three keys are read without a null
        // check.
        sessionParams.put("id", loanTransfer.id.value);
        sessionParams.put("from_account_id", loanTransfer.account.accountNumber);
        sessionParams.put("to_account_id", loanTransfer.payee.accountNumber);

        if (loanTransfer.amount != null) {
            sessionParams.put("amount", loanTransfer.amount.toString());
        }

        if (loanTransfer.balance != null) {
            // The balance field is sent under the percentage key.
            sessionParams.put("percentage", loanTransfer.balance.toString());
        }

        if (loanTransfer.nextDate != null) {
            sessionParams.put("start_date", DateFormatter.formatDate(loanTransfer.nextDate));
        }

        if (loanTransfer.paymentType != null) {
            sessionParams.put("type", loanTransfer.paymentType.paymentType.toString());
        }

        // Frequency is sent whenever statusInfo exists, even when there is no termination
        // condition.
        if (loanTransfer.statusInfo != null)
        {
            sessionParams.put("frequency_option", loanTransfer.statusInfo.frequency.identifier.value);
        }

        if (loanTransfer.statusInfo != null && loanTransfer.statusInfo.terminationCondition != null) {
            // Ordinal 1 ends after a number of transfers, ordinal 2 on an end date
            int ordinal = loanTransfer.statusInfo.terminationCondition.type.ordinal();
            // Ordinal 2 sends recurrence_option until_date and end_date formatted by
            // DateFormatter; the value must be a Date or the cast throws ClassCastException.
            if (ordinal == 2) {
                recurrenceEnd = PaymentSetup.RecurrenceEnd.until_date;
                sessionParams.put("recurrence_option", "until_date");
                recurrenceCount = DateFormatter.formatDate((Date) loanTransfer.statusInfo.terminationCondition.value);
                sessionParams.put("end_date", recurrenceCount);
            } else if (ordinal == 1) {
                recurrenceEnd = PaymentSetup.RecurrenceEnd.until_intances;
                sessionParams.put("recurrence_option", "until_intances");
                recurrenceCount = loanTransfer.statusInfo.terminationCondition.value.toString();
                sessionParams.put("recurrence_count", recurrenceCount);
            } else {
                recurrenceEnd = PaymentSetup.RecurrenceEnd.until_canceled;
                recurrenceCount = "until_canceled";
                sessionParams.put("recurrence_option", recurrenceCount);
            }
        }

        if (loanTransfer.reference != null) {
            sessionParams.put("description", loanTransfer.reference);
        }

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loan_transfer_update", sessionParams), true);
        if (response.isSuccess()) {
            // Marked stale only when the update succeeded.
            App.sharedInstance.appConfig.weatherState.stale = true;
        }
        return response;
    }
}
