/*
 * Posts the session parameters, with an optional base64 picture, to submitpicturepayment. On
 * success it parses the reply's calendaroptions into CalendarData holding delivery options and the
 * set of available dates. The picture_id and the calendar data go into the response extras. The
 * calendar data is also returned as the ObjectResponse payload, which is null when the call fails.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import app.data.AppState;
import app.core.data.model.calendar.CalendarData;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ObjectResponse;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import support.json.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The {@link SamiCall} used to submit a picture
 * payment.
 */
public class SubmitPicturePayment extends SamiCall {

    public final String imageData;

    public SubmitPicturePayment(String data) {
        super(13);
        this.imageData = data;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        try {
            BasicRequest request = new BasicRequest(requestParams);
            // The flag is read once and passed negated to both calendar parsing and holiday
            // filling, so both see the same setting.
            boolean ppbApiFlag = App.sharedInstance.appConfig.contacts.value.ppbApiEnabled;
            Map<String, String> params = AppState.getSessionParams(request);
            // With no image, the picture parameter is left out rather than sent empty.
            if (imageData != null) {
                params.put("picture", UiHelper.loadImageAsBase64(imageData));
            }

            ApiResponse apiResponse = new ApiResponse(HttpHelper.postJsonRequest("submitpicturepayment", params), false);
            CalendarData data = null;
            if(apiResponse.isSuccessful()) {
                // Extract the date bundles
                Bundle extras  = apiResponse.getExtras();

                JSONObject root = new JSONObject(apiResponse.getBody());
                JSONObject oRoot = root.getJSONObject("calendaroptions");
                data = new CalendarData();
                data.deliveryOptions = JsonParser.parseCalendar(true, oRoot, false, true, !ppbApiFlag);
                // fillHolidays writes ids into this set, which then becomes availableDates.
                HashSet<String> eventIds = new HashSet<>();
                JsonParser.fillHolidays(data.deliveryOptions, eventIds, !ppbApiFlag);
                data.availableDates = eventIds;

                // picture_id and calendaroptions are both required; getString and getJSONObject
                // throw if either is absent.
                extras.putString("com.dortevik.intent.extra.IMAGE_ID", root.getString("picture_id"));
                extras.putSerializable("EXTRA_CALENDAR_BUNDLE", data);
            }

            return new ObjectResponse<>(apiResponse, data);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
