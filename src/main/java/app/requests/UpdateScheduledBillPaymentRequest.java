/*
 * Updates a scheduled, possibly recurring, bill payment by posting the payee template, account,
 * amount, starting date, non-business-day option and memo to ppupdateschedulebillpayment.
 * Recurrence details are added only when the payment has a schedule: the termination code, then an
 * end date or a total payment count depending on the termination type, and the frequency. On
 * success contacts are marked stale, and postProcess reports a qualifying rating event the same
 * way as the one-time update.
 */
package app.requests;

import support.api.ApiHelper;
import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.model.payee.Payment;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.Date;
import java.util.Map;

public class UpdateScheduledBillPaymentRequest extends SamiCall<ApiResponse2> {

    public final Payment payment;

    public UpdateScheduledBillPaymentRequest(Payment payment) {
        super(5);
        this.payment = payment;
        this.timeoutMs = 102;
    }

    @Override
    public void postProcess(ApiResponse2 result) {

        RatingStore store = App.sharedInstance.getStore();
        // No event is reported without a store; a non-null store must be a RatingManager, or the
        // cast throws.
        if (store != null) {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("template_id", payment.payee.id);
        params.put("accountnumber", payment.account.getAccountNumber());
        params.put("amount", MoneyParser.formatAmount(payment.amount));

        RecurringSchedule schedule = payment.recurrence;
        // Without a recurrence, no termination or frequency keys are sent.
        if (schedule != null) {
            NavigationPolicy termination = schedule.terminationCondition;
            // A schedule without a termination condition still sends its frequency below.
            if (termination != null) {
                // The termination type is mapped to the server's code by ApiHelper and is sent
                // even when the value is null.
                params.put("terminatecondition", ApiHelper.terminationCode(termination.type));

                // For END_DATE the value must be a Date; it is sent in request date format as
                // untilbutnotafterdate.
                if (termination.type == NavigationPolicy.TerminationType.END_DATE && termination.value != null) {
                    params.put("untilbutnotafterdate", DateFormatter.formatRequestDate((Date) termination.value));
                }

                // For NUMBER the value is sent through String.valueOf, so a value of 12 becomes
                // untiltotalpayments 12.
                if (termination.type == NavigationPolicy.TerminationType.NUMBER && termination.value != null) {
                    params.put("untiltotalpayments", String.valueOf(termination.value));
                }
            }

            // The frequency is read through payment.recurrence, the same object as schedule.
            params.put("frequency", payment.recurrence.frequency.identifier.value);
        }
        params.put("startingdate", DateFormatter.formatDate(payment.date));
        // nonBusinessDayOption must be set; a null one fails here before posting.
        params.put("nonbusinessdayoption", payment.nonBusinessDayOption.option);
        params.put("memo", payment.memo);

        Map<String, String> response = HttpHelper.postJsonRequest("ppupdateschedulebillpayment", params);
        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        // Contacts are marked stale only on success; the response is returned unchanged either
        // way.
        if (apiResponse.isSuccessful()) {
            //Set Contact Dirty
            App.sharedInstance.appConfig.contacts.stale  = true;
        }

        return apiResponse;
    }
}
