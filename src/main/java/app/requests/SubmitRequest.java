/*
 * Requests the bill pay calendar for a payment request from calendarinfo, covering the payee,
 * recurring frequency and recurring parameters. The profile's ralteVia option decides whether the
 * newer workflow is used for parsing. On success the delivery options are parsed first, then the
 * holiday set is filled from them, then the default date is read. The resulting CalendarData goes
 * into the response extras and the returned ObjectResponse, whose data is null after a failed
 * call. The second constructor chooses the value passed to SamiCall.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import support.json.JsonParser;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.PaymentRequest;
import app.core.data.model.calendar.CalendarData;
import app.core.util.format.DateFormatter;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Call to get the bill pay calendar information for a payment request.
 *
 * @see PaymentRequest
 */
public class SubmitRequest extends SamiCall {

    /**
     * The payment request to get the calendar for.
     */
    public final PaymentRequest billPayParams;

    /**
     * Sets the payment request to get the calendar for.
     *
     * @param billPayParams the payment request
     */
    public SubmitRequest(PaymentRequest billPayParams) {
        super(3);
        this.timeoutMs = 104;
        this.billPayParams = billPayParams;
    }

    /**
     * This matches the one-argument constructor except that the caller supplies the value handed
     * to the SamiCall constructor.
     */
    public SubmitRequest(int resourceId, PaymentRequest billPayParams) {
        super(resourceId);
        this.timeoutMs = 104;
        this.billPayParams = billPayParams;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams) {
        try {
            final BasicRequest params = new BasicRequest(requestParams);
            // The same flag goes to both parseCalendar and fillHolidays, so both steps follow one
            // workflow setting within a call.
            final boolean newWorkflow = App.sharedInstance.appConfig.profile.value.options.ralteVia;

            final Map<String, String> apiParams = AppState.getSessionParams(params);
            apiParams.put("impl", "RALTEVIA_IPAY");
            apiParams.put("calendartype", "BILLPAY");
            apiParams.put("payee_id", billPayParams.payeeId);
            apiParams.put("recurring_frequency", billPayParams.recurringFrequency);
            apiParams.put("recurring_params", billPayParams.recurringParams);
            final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("calendarinfo", apiParams), false);

            CalendarData calendarData = null;
            if (response.isSuccess()) {
                final JSONObject json = new JSONObject(response.getBody());
                calendarData = new CalendarData();
                // Compared with the payee calendar call, the fourth flag here is true and the last
                // flag follows the profile instead of being fixed false.
                calendarData.deliveryOptions = JsonParser.parseCalendar(
                        true, json, false, true, newWorkflow);
                // fillHolidays fills this set from the parsed delivery options, so it must run
                // after parseCalendar. The filled set becomes availableDates.
                HashSet<String> holidays = new HashSet<>();
                JsonParser.fillHolidays(calendarData.deliveryOptions, holidays, newWorkflow);
                calendarData.availableDates = holidays;
                calendarData.defaultDate = DateFormatter.parseDate(response.values.get("defaultDate"));

                final Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
                response.extras = extras;
            }

            return new ObjectResponse<>(response, calendarData);
        } catch (Exception e) {
            // JSON failures from the body or from parsing are rethrown unchecked here.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast checks nothing at runtime, so the original exception propagates as
        // thrown.
        throw (T) thrown;
    }
}
