package app.requests;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.core.data.model.calendar.CalendarData;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.transfers.Transfer;
import support.json.JsonParser;

/**
 * Fetches the MibeRa payment calendar of a payee (billpay_calendar, call id 11: payee_id,
 * calendar_mode). The screens pass the mode 3 for a new payment, 2 for a rule or an unprocessed
 * payment and 0 for a processed one. The reply has the layout of calendarinfo (defaultDate and
 * the standard delivery options); it comes back as a CalendarData in extra EXTRA_CALENDAR_BUNDLE.
 */
public class PaymentRequest extends SamiCall<ApiResponse2> {

    /** The payee (may be null; payeeId names it). */
    public final Transfer transfer;
    public final String payeeId;
    public final int mode;

    public PaymentRequest(Transfer transfer, String payeeId, int mode) {
        super(11);
        timeoutMs = 104;
        this.transfer = transfer;
        this.payeeId = payeeId;
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        params.put("payee_id", payeeId);
        params.put("calendar_mode", String.valueOf(mode));
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpay_calendar", params), true);
        CalendarData calendarData = null;
        if (response.isSuccess()) {
            try {
                calendarData = new CalendarData();
                JSONObject body = new JSONObject(response.getBody());
                calendarData.defaultDate = DateFormatter.parseDate(body.optString("defaultDate", null));
                calendarData.deliveryOptions = JsonParser.parseCalendar(true, body, false, false, false);
                calendarData.availableDates = (HashSet<String>) JsonParser.parseHolidays(body);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle extras = new Bundle();
            extras.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
            response.extras = extras;
        }
        return new ObjectResponse<>(response, calendarData);
    }
}
