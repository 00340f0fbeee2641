/*
 * Posts the session parameters to the a2acalendar service under call id 7. On success it parses
 * the reply's min_date, max_date and selected_date into a CalendarData and stores it as the data
 * store's tariffs. The reply is returned either way.
 */
package app.requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.core.data.model.calendar.CalendarData;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import core.model.transfers.Transfer;

/**
 * Loads the range of start dates an account-to-account transfer may have ({min_date, max_date,
 * selected_date}) and keeps it as the data store's tariffs.
 */
public class A2aCalendarRequest extends SamiCall<ApiResponse2> {

    public A2aCalendarRequest() {
        super(7);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("a2acalendar", params), false);
        if (response.isSuccess()) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                CalendarData calendar = new CalendarData();
                // optString with a null fallback hands parseDate a null when a key is missing from
                // the reply.
                calendar.minDate = Transfer.parseDate(json.optString("min_date", null));
                calendar.maxDate = Transfer.parseDate(json.optString("max_date", null));
                calendar.selectedDate = Transfer.parseDate(json.optString("selected_date", null));
                ((DataStore) AppState.environment).tariffs = new BillPayState<>(calendar);
            } catch (JSONException e) {
                // A body that is not valid JSON changes the reply code to 201, and the data store
                // keeps its earlier tariffs.
                response.code = 201;
            }
        }
        return response;
    }
}
