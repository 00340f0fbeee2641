/*
 * Requests the bill-pay calendar for one payee and, on success, builds a CalendarData from the
 * reply. It turns the calendaroptions object into two parsed calendars, builds one combined set of
 * available dates and makes a flat string map of the payee details. The result goes both into the
 * response bundle and into the typed ObjectResponse; on failure the data is null. The contacts
 * enabled flag from the app config is inverted and passed to every parse and fill call.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import app.data.AppState;
import app.core.data.model.calendar.CalendarData;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.HashSet;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;

import lombok.SneakyThrows;
import support.json.JsonParser;
import app.ui.util.UiHelper;

import org.json.JSONObject;

public class PpCalendarInfoRequest extends SamiCall {
    public final String payeeId;

    public PpCalendarInfoRequest(String payeeId) {
        super(12);
        this.payeeId = payeeId;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        boolean flag = App.sharedInstance.appConfig.contacts.value.enabled;
        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("calendartype", "billpay");
        postParams.put("payee_id", payeeId);

        final Map<String, String> result = HttpHelper.postJsonRequest("ppcalendarinfo", postParams);
        final ApiResponse2 response = new ApiResponse2(result, false);
        CalendarData calendarData = null;
        Bundle bundle;
        JSONObject calendarJson;
        JSONObject optionsJson;
        if (response.isSuccessful())
        {
            bundle = response.getBundle();
            calendarJson = new JSONObject(response.getMessage());
            optionsJson = calendarJson.getJSONObject("calendaroptions");
            calendarData = new CalendarData();
            // The two calls differ only in the third argument: false for deliveryOptions and true
            // for secondary.
            calendarData.deliveryOptions = JsonParser.parseCalendar(true, optionsJson, false, true, !flag);
            calendarData.secondary = JsonParser.parseCalendar(true, optionsJson, true, true, !flag);

            // One set collects the codes from both calendars, so a code present in both is stored
            // once.
            HashSet<String> codes = new HashSet<>();
            JsonParser.fillHolidays(calendarData.deliveryOptions, codes, !flag);

            JsonParser.fillHolidays(calendarData.secondary, codes, !flag);
            calendarData.availableDates = codes;

            // The cast requires toStringMap to return a HashMap; any other Map type would throw
            // ClassCastException.
            calendarData.payeeDetails = (HashMap<String, String>) UiHelper.toStringMap(calendarJson);

            bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
        }

        return new ObjectResponse<CalendarData>(response, calendarData);
    }
}
