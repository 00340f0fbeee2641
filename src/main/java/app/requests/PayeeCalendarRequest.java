/*
 * Fetches delivery calendar data for one payee and calendar type from calendarinfo. On success it
 * builds a CalendarData holding the server's default date, the delivery options parsed from the
 * body, and the available dates parsed as holidays. It stores that object in the response extras
 * under EXTRA_CALENDAR_BUNDLE. The returned ObjectResponse pairs the raw response with that data,
 * which stays null after a failed call. Checked exceptions from parsing are rethrown unchecked.
 */
package app.requests;

import android.os.Bundle;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import support.json.JsonParser;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.core.data.model.calendar.CalendarData;
import app.core.util.format.DateFormatter;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/** Sami call to get the calendar information for a payee.
 *
 */
public class PayeeCalendarRequest extends SamiCall {
    public final String calendarType;
    public final String payeeId;


    /** Requests calendar information for a payee.
     *
     * @param calendarType  the calendar type (e.g. "BILLPAY")
     * @param payeeId       the payee to get calendar information on
     */
    public PayeeCalendarRequest(final String calendarType, final String payeeId) {
        super(1006);
        timeoutMs = 104;
        this.calendarType = calendarType;
        this.payeeId = payeeId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        try {
            final BasicRequest params = new BasicRequest(requestParams);

            final Map<String, String> apiParams = AppState.getSessionParams(params);
            apiParams.put("calendartype", calendarType);
            apiParams.put("payee_id", payeeId);

            final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("calendarinfo", apiParams), false);

            CalendarData calendarData = null;
            if (response.isSuccess()) {
                calendarData = new CalendarData();
                // defaultDate comes from the response's flat values map. The next two fields each
                // parse the full body as a new JSONObject.
                calendarData.defaultDate = DateFormatter.parseDate(response.values.get("defaultDate"));
                calendarData.deliveryOptions = JsonParser.parseCalendar(true, new JSONObject(response.getBody()), false, false, false);
                // This cast requires parseHolidays to return a HashSet; any other Set type fails
                // here with ClassCastException.
                calendarData.availableDates = (HashSet<String>) JsonParser.parseHolidays(new JSONObject(response.getBody()));

                final Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
                response.extras = extras;
            }
            // The diamond infers ObjectResponse<CalendarData> from calendarData, which is null
            // when the call failed.
            return new ObjectResponse<>(response, calendarData);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no runtime check, so the caught exception is rethrown as-is
        // even when it is checked.
        throw (T) thrown;
    }
}
