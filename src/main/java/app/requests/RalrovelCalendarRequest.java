/*
 * Fetches the calendar information and transaction limits for one payee and combines them into a
 * StatementRequest. On success it stores that object on the shared status holder. The payee's id
 * and type are added to the session parameters, and the session entry is dropped when the app
 * session is released. The result is an ObjectResponse that carries the StatementRequest, or null
 * data when the call fails.
 */
package app.requests;

import shared.parsing.JsonParsers;
import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.bank.client.model.calendar.CalendarInfo;
import app.bank.client.model.calendar.TransactionLimits;
import app.data.json.JsonMapper;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementRequest;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Used to fetch the calendar and transaction limits for the payee
 */
public class RalrovelCalendarRequest extends SamiCall {

    // The payee to retrieve the limits for
    public final Statement payee;

    /**
     * Constructor
     */
    public RalrovelCalendarRequest(Statement payee) {
        // The class extends SamiCall without a type argument, so buildResult can return the
        // ObjectResponse built below under its ApiResponse2 return type.
        super(9);
        this.timeoutMs = 104;
        this.payee = payee;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        PaymentRequest request = new PaymentRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("payee_id", payee.id);
        params.put("payee_type", payee.type);

        // Once the app session is released, the session value is removed and the call is made
        // without it.
        if (AppState.appData.session.isReleased()) {
            params.remove("session");
        }

        Map<String, String> response = HttpHelper.postJsonRequest("ralrovel_calendar_info", params);
        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        // This stays null when the call fails, so the ObjectResponse then carries no data.
        StatementRequest newRequest = null;

        if (apiResponse.isSuccessful()) {

            JSONObject jobj = new JSONObject(apiResponse.getBody());
            // Both calendarInfo and limitInfo must be present in the body; a missing key throws
            // JSONException, which @SneakyThrows lets escape.
            CalendarInfo calendarInfo = JsonParsers.parseCalendarInfo(jobj.getJSONObject("calendarInfo"));

            jobj = new JSONObject(apiResponse.getBody());
            TransactionLimits transactionLimits = JsonMapper.parseTransactionLimits(jobj.getJSONObject("limitInfo"));

            newRequest = new StatementRequest(calendarInfo, transactionLimits);
        }

        ObjectResponse<StatementRequest> result = new ObjectResponse<>(apiResponse, newRequest);
        // The shared holder is overwritten only on success, so a failed lookup keeps the
        // previously stored calendar and limits.
        if (result.isSuccessful()) {
            // Store the calendar and limit details
            App.sharedInstance.appConfig.statusHolder.value.request = result.data;
        }

        return result;
    }
}
