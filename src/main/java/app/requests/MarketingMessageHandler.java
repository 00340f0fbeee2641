/*
 * Posts to the togglealertdelivery service to switch one alert delivery channel on or off. It
 * sends the channel's enum name in lower case and the flag as "true" or "false".
 */
package app.requests;

import java.util.Locale;
import java.util.Map;

import app.alerts.settings.NotificationChannel2;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Turns one alert delivery channel (push from the push screen) on or off for the user. Call 4.
 */
public class MarketingMessageHandler extends SamiCall<ApiResponse2> {

    public final NotificationChannel2 channel;
    public final boolean enabled;

    public MarketingMessageHandler(NotificationChannel2 channel, boolean enabled) {
        super(4);
        this.channel = channel;
        this.enabled = enabled;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("delivery_channel", channel.name().toLowerCase(Locale.US));
        params.put("is_enabled", String.valueOf(enabled));
        return new ApiResponse2(HttpHelper.postJsonRequest("togglealertdelivery", params), true);
    }
}
