/*
 * Loads the business payment calendar and transaction limits from the retailpaymentcalendarinfo
 * service. On a successful reply, both parts of the JSON body are parsed into serializable extras
 * on the response for the caller to read.
 */
package app.requests;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import app.data.json.JsonMapper;
import shared.parsing.JsonParsers;
import core.app.domain.model.calendar.CalendarInfo;
import core.app.domain.model.calendar.TransactionLimits;

/**
 * Fetches the business payment calendar (dates, cut-offs) and the transaction limits, handed back
 * as extras SMALL_BUSINESS_PAYMENT_CALENDAR_INFO and SMALL_BUSINESS_PAYMENT_LIMIT_INFO.
 */
public class InitTaxPaymentRequest extends SamiCall<ApiResponse2> {

    public InitTaxPaymentRequest() {
        super(16);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("retailpaymentcalendarinfo", requestParams), false);
        if (response.isSuccessful()) {
            try {
                JSONObject body = new JSONObject(response.getBody());
                Bundle extras = response.ensureExtras();
                // The calendar extra is stored before the limits are parsed. A body missing
                // limitInfo therefore still leaves the calendar extra in the bundle when the
                // exception is thrown.
                extras.putSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO",
                        CalendarInfo.of(JsonParsers.parseCalendarInfo(body.getJSONObject("calendarInfo"))));
                extras.putSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_LIMIT_INFO",
                        TransactionLimits.of(JsonMapper.parseTransactionLimits(body.getJSONObject("limitInfo"))));
            } catch (JSONException e) {
                // A body that is not JSON, or that lacks the calendarInfo or limitInfo object,
                // surfaces as an unchecked IllegalStateException rather than as a failed response
                // code.
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
