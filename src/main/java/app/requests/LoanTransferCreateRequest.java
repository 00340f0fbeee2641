/*
 * Builds and posts a loan transfer create request from a ScheduledBill. The source and loan
 * account numbers are always sent; the amount, percentage, start date, type, frequency, end rule
 * and description are sent only when their fields are set. A successful reply marks the loan
 * transfer setup held in appConfig.weatherState as stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.loans.model.ScheduledBill;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Schedules a new loan transfer, with the same fields the update call sends (no id). Call 2.
 */
public final class LoanTransferCreateRequest extends SamiCall<ApiResponse2> {

    public final ScheduledBill loanTransfer;

    public LoanTransferCreateRequest(ScheduledBill loanTransfer) {
        super(2);
        timeoutMs = 102;
        this.loanTransfer = loanTransfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        ScheduledBill loan = this.loanTransfer;
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        // Both loan.account and loan.payee must be non-null here, since they are dereferenced with
        // no check.
        sessionParams.put("from_account_id", loan.account.accountNumber);
        sessionParams.put("to_account_id", loan.payee.accountNumber);
        if (loan.amount != null) {
            sessionParams.put("amount", loan.amount.toString());
        }
        if (loan.balance != null) {
            sessionParams.put("percentage", loan.balance.toString());
        }
        if (loan.nextDate != null) {
            sessionParams.put("start_date", DateFormatter.formatDate(loan.nextDate));
        }
        if (loan.paymentType != null) {
            sessionParams.put("type", loan.paymentType.paymentType.toString());
        }
        if (loan.statusInfo != null) {
            // When statusInfo is present, its frequency chain must be complete, because
            // frequency.identifier.value is read unguarded.
            sessionParams.put("frequency_option", loan.statusInfo.frequency.identifier.value);
            if (loan.statusInfo.terminationCondition != null) {
                // The termination rule is chosen by enum position: ordinal 2 sends an end date,
                // ordinal 1 sends a count, and every other ordinal, including 0, sends
                // until_canceled with no further field.
                int ordinal = loan.statusInfo.terminationCondition.type.ordinal();
                if (ordinal == 2) {
                    sessionParams.put("recurrence_option", "until_date");
                    // For ordinal 2 the condition value must be a Date, or the cast throws
                    // ClassCastException. For ordinal 1 its toString supplies the count, so 12 is
                    // sent as "12".
                    sessionParams.put("end_date", DateFormatter.formatDate((Date) loan.statusInfo.terminationCondition.value));
                } else if (ordinal == 1) {
                    sessionParams.put("recurrence_option", "until_intances");
                    sessionParams.put("recurrence_count", loan.statusInfo.terminationCondition.value.toString());
                } else {
                    sessionParams.put("recurrence_option", "until_canceled");
                }
            }
        }
        if (loan.reference != null) {
            sessionParams.put("description", loan.reference);
        }
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loan_transfer_create", sessionParams), true);
        // As after an update, the cached loan transfers are flagged as invalidated.
        if (response.isSuccess()) {
            App.sharedInstance.appConfig.weatherState.stale = true;
        }
        return response;
    }
}
