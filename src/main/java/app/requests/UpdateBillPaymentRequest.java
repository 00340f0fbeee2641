/*
 * Updates an existing bill payment through the updatebillpayment endpoint. buildResult copies the
 * payment's id, account, amount, memo and recurrence fields into the session parameters, together
 * with the nextOnly flag and recurringParams. On success it marks the shared profile data stale.
 * postProcess, a separate override, reports a qualifying action to the rating store whenever one
 * is available.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.Map;

/**
 * An asynchronous task used to update a payment.
 */
public class UpdateBillPaymentRequest extends SamiCall<ApiResponse2> {

    /**
     * Sent as next_only in the form "true" or "false", via String.valueOf.
     */
    public final boolean nextOnly;
    public final String recurringParams;
    public final BillPayment billPayment;

    /**
     * Constructor.
     *
     * @param nextOnly Boolean value that determines whether to update all recurring payments or
     * just the next scheduled payment. When false, all recurring payments will be updated.
     * @param recurringParams String describing recurring parameters
     * @param billPayment Detailed information about the updating Payment
     */
    public UpdateBillPaymentRequest(boolean nextOnly, String recurringParams,
            BillPayment billPayment) {
        super(9);
        this.timeoutMs = 102;
        this.nextOnly = nextOnly;
        this.recurringParams = recurringParams;
        this.billPayment = billPayment;
    }

    @Override
    public void postProcess(ApiResponse2 result) {
        // A null store means no rating event is recorded. When a store exists, the event fires for
        // every result, successful or not, because this method never inspects result.
        RatingStore ratingManager = App.sharedInstance.getStore();
        if (ratingManager != null) {
            ((RatingManager) ratingManager).onRatingEvent(
                    RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest request = new BasicRequest(params);

        final Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("billpayment_id", billPayment.id);
        postParams.put("accountnumber", billPayment.accountNumber);
        // The amount goes through MoneyParser and the dates through DateFormatter, so the server
        // receives their formatted strings rather than the model objects.
        postParams.put("amount", MoneyParser.format(billPayment.amount));
        postParams.put("recurring_frequency", billPayment.recurringFrequency);
        postParams.put("memo", billPayment.memo);
        postParams.put("recurring_count", billPayment.recurringCount);
        postParams.put("recurring_start_date", DateFormatter.format(billPayment.recurringStartDate));
        // recurring_end_date is optional and is omitted when the payment has no end date, while
        // the start date is always formatted and sent.
        if (billPayment.recurringEndDate != null) {
            postParams.put("recurring_end_date", DateFormatter.format(billPayment.recurringEndDate));
        }
        postParams.put("next_only", String.valueOf(nextOnly));
        postParams.put("recurring_params", recurringParams);
        // impl is sent with the same fixed value on every update, whatever the payment.
        postParams.put("impl", "RALTEVIA_IPAY");

        final Map<String, String> response = HttpHelper.postJsonRequest("updatebillpayment",
                postParams);
        final ApiResponse2 result = new ApiResponse2(response, true);
        if (result.isSuccessful()) {
            // Only a successful update flags the profile data as stale; a failure leaves the flag
            // as it was.
            App.sharedInstance.appConfig.profile.stale = true;
        }
        return result;
    }
}
