/*
 * Edits an existing bill payment. buildResult starts from the session parameters, adds the payment
 * id and the next-only flag, then lets the inherited putParams add the payment fields before it
 * posts everything to updatebillpayment.
 */
package app.requests;

import java.util.Date;
import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.calendar.DeliveryOption;
import app.data.AppState;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.bills.Account;

/**
 * Changes a full bill pay (RalteVia) payment (updatebillpayment, call id 101): billpayment_id,
 * next_only (only the next payment of a series) and the fields of {@link SubmitPaymentRequest}.
 */
public class ModifyPaymentRequest extends SubmitPaymentRequest {

    public final String paymentId;
    public final boolean nextOnly;

    public ModifyPaymentRequest(String paymentId, Account account, String amount, DeliveryOption deliveryOption,
            Date startDate, Frequency frequency, String count, Date endDate, String memo, boolean nextOnly) {
        // Passes null for the parent's second parameter. The account, amount, schedule and memo go
        // up to the parent, whose putParams sends them.
        super(101, account, null, amount, deliveryOption, startDate, frequency, count, endDate, memo);
        this.paymentId = paymentId;
        this.nextOnly = nextOnly;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> postParams = AppState.getSessionParams(new BasicRequest(params));
        postParams.put("billpayment_id", paymentId);
        // String.valueOf sends the flag as "true" or "false".
        postParams.put("next_only", String.valueOf(nextOnly));
        // putParams runs last, so any key it also writes replaces the value set above.
        putParams(postParams);
        return send("updatebillpayment", postParams);
    }
}
