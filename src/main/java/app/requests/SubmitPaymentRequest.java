/*
 * Sends a bill payment that may recur. buildResult takes the session parameters, lets putParams
 * add the payment and schedule fields, and hands the map to send, which posts it and handles the
 * success side effects. The package-private constructor, putParams and send take the call id and
 * service name as arguments, so the same field mapping and reply handling work for any service
 * passed in.
 */
package app.requests;

import android.content.Intent;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.Payee;

/**
 * Submits a full bill pay (RalteVia) payment (addbillpayment, call id 100): payee_id,
 * accountnumber, amount, deliveryoption_id, memo and, like updatebillpayment, the schedule
 * recurring_frequency, recurring_start_date, recurring_count, recurring_end_date. The reply's text
 * comes back as extra android.intent.extra.TEXT; success marks the bill pay data stale.
 */
public class SubmitPaymentRequest extends SamiCall<ApiResponse2> {

    public final Account account;
    public final Payee payee;
    public final String amount;
    public final DeliveryOption deliveryOption;
    public final Date startDate;
    public final Frequency frequency;
    public final String count;
    public final Date endDate;
    public final String memo;

    public SubmitPaymentRequest(Account account, Payee payee, String amount, DeliveryOption deliveryOption,
            Date startDate, Frequency frequency, String count, Date endDate, String memo) {
        // The public constructor fixes call id 100; any other id goes through the package-private
        // constructor.
        this(100, account, payee, amount, deliveryOption, startDate, frequency, count, endDate, memo);
    }

    SubmitPaymentRequest(int callId, Account account, Payee payee, String amount, DeliveryOption deliveryOption,
            Date startDate, Frequency frequency, String count, Date endDate, String memo) {
        super(callId);
        timeoutMs = 102;
        this.account = account;
        this.payee = payee;
        this.amount = amount;
        this.deliveryOption = deliveryOption;
        this.startDate = startDate;
        this.frequency = frequency;
        this.count = count;
        this.endDate = endDate;
        this.memo = memo;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> postParams = AppState.getSessionParams(new BasicRequest(params));
        putParams(postParams);
        return send("addbillpayment", postParams);
    }

    void putParams(Map<String, String> postParams) {
        // Without a payee, the payee_id key is omitted entirely. A missing account, by contrast,
        // still adds accountnumber with a null value.
        if (payee != null) {
            postParams.put("payee_id", payee.payeeId);
        }
        postParams.put("accountnumber", account == null ? null : account.accountNumber);
        postParams.put("amount", amount);
        if (deliveryOption != null && deliveryOption.id != null) {
            postParams.put("deliveryoption_id", deliveryOption.id);
        }
        postParams.put("memo", memo);
        // The start date is sent for every payment, one-time or recurring; only the fields below
        // depend on the frequency.
        postParams.put("recurring_start_date", DateFormatter.format(startDate));
        // Recurrence fields go out only for a frequency that is present and not one-time, so a
        // null frequency behaves like a one-time payment. Count and end date are each optional.
        // For example, a recurring frequency with count "12" and no end date sends
        // recurring_count=12 and no recurring_end_date.
        if (frequency != null && !frequency.oneTime) {
            postParams.put("recurring_frequency", frequency.identifier.value);
            if (count != null) {
                postParams.put("recurring_count", count);
            }
            if (endDate != null) {
                postParams.put("recurring_end_date", DateFormatter.format(endDate));
            }
        }
    }

    ApiResponse2 send(String service, Map<String, String> postParams) {
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest(service, postParams), false);
        if (response.isSuccess()) {
            // The text comes from SubmitBillPayRequest.replyText, so a reply with neither "text"
            // nor "message" stores a null extra. The settings holder is marked stale only on
            // success.
            response.ensureExtras().putString(Intent.EXTRA_TEXT, SubmitBillPayRequest.replyText(response));
            App.sharedInstance.appConfig.settings.stale = true;
        }
        return response;
    }
}
