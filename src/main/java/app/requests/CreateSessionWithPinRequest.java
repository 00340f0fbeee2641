/*
 * Opens a session with a PIN. It sends the PIN together with the push-notification token from
 * default shared preferences. On success, buildResult stores the returned session value through
 * AppState before ApiHelper parses the response. postProcess then has ApiHelper check the parsed
 * response and may throw JSONException.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import com.dortevik.App;
import support.api.ApiHelper;
import androidx.preference.PreferenceManager;

import java.util.Map;

import org.json.JSONException;

/**
 * Creates a session with a pin.
 */
public class CreateSessionWithPinRequest extends SamiCall<ApiResponse2> {
    /**
     * PIN to use for session.
     */
    public final String pin;

    /**
     * Creates a CreateSessionWithPinRequest.
     *
     * @param pin PIN to use for session.
     */
    public CreateSessionWithPinRequest(final String pin) {
        super(99902);
        timeoutMs = 101;
        this.pin = pin;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final Context context = App.sharedInstance.getApplicationContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored token, an empty string is sent in place of a missing parameter.
        final String registrationId = prefs.getString("FCMRegistrationToken", "");

        // Session parameters here come from a SessionInfoRequest rather than the BasicRequest used
        // by the other calls.
        final SessionInfoRequest call = new SessionInfoRequest(params);
        final Map<String, String> sessionParams = AppState.getSessionParams(call);
        sessionParams.put("pin", pin);
        sessionParams.put("notificationtoken", registrationId);

        final ApiResponse2 result = new ApiResponse2(
                HttpHelper.postJsonRequest("createsessionwithpin", sessionParams),
                false);

        // Save session id for user.
        if (result.isSuccessful()) {
            // The session must be saved before parsing, so later calls that read AppState session
            // parameters see it.
            AppState.updateSession(result.values.get("session"), true);
        }


        // The caller receives ApiHelper's parsed response, not the raw one.
        return ApiHelper.parseResponse(result);
    }

    @Override
    public void postProcess(final ApiResponse2 resp) throws JSONException {
        ApiHelper.checkResponse(resp);
    }
}
