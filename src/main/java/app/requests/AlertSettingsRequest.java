/*
 * Sends one AlertSettings to the alertsettings service: session parameters plus the alert id, the
 * account number when set, one true or false entry per channel key in AlertParser.CHANNEL_KEYS,
 * and each limit that the alert both allows and has a value for. The sent alert is put into the
 * reply's ALERT extra so the caller gets it back with the result.
 */
package app.requests;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import app.alerts.parse.AlertParser;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Saves one alert's channels and limits. A channel switch from the list row (a pending flag is set)
 * is call 6; any other change is call 10. The sent alert comes back in the ALERT extra.
 */
public class AlertSettingsRequest extends SamiCall<ApiResponse2> {

    public final AlertSettings alert;

    public AlertSettingsRequest(AlertSettings alert) {
        // Call id 6 when any of the email, SMS or push flags is on, otherwise 10.
        super(alert.emailEnabled || alert.smsEnabled || alert.pushEnabled ? 6 : 10);
        this.alert = alert;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("alert_id", String.valueOf(alert.alertId));
        if (alert.accountNumber != null) {
            params.put("account_number", alert.accountNumber);
        }
        for (NotificationChannel2 channel : AlertParser.CHANNEL_KEYS.keySet()) {
            Boolean enabled = alert.channelEnabled.get(channel);
            // A channel missing from channelEnabled is sent as false; the parameter name is the
            // first item of that channel's key pair.
            params.put(AlertParser.CHANNEL_KEYS.get(channel).first, String.valueOf(enabled != null && enabled));
        }
        if (alert.allowThreshold && alert.thresholdAmount != null) {
            // toPlainString avoids exponent form, so an amount of 1E+2 is sent as 100.
            params.put("threshold_dollar_amount", alert.thresholdAmount.toPlainString());
        }
        if (alert.allowIntegerThreshold && alert.integerThreshold != null) {
            params.put("integer_threshold", alert.integerThreshold.toString());
        }
        if (alert.allowKeyword && alert.keyword != null) {
            params.put("keyword", alert.keyword);
        }
        if (alert.allowTimeOfDay) {
            // Sent in 24-hour HH:mm form, so 2:05 pm goes out as 14:05; the time zone is sent only
            // along with a time.
            params.put("time_of_day", new SimpleDateFormat("HH:mm", Locale.US).format(alert.timeOfDay.getTime()));
            if (alert.timeZone != null) {
                params.put("time_zone", alert.timeZone);
            }
        }
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("alertsettings", params), true);
        response.getExtras().putSerializable("com.dortevik.intent.extra.ALERT", alert);
        return response;
    }
}
