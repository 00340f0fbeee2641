/*
 * Fetches the session's alert contact settings with a POST to alertscontactinfo and maps the two
 * JSON arrays in a successful reply onto a ContactInfo, which is returned inside an
 * ObjectResponse. On success the same ContactInfo is also stored in the response's extras under
 * the delivery-configuration key. On failure the payload is null. A JSONException from parsing
 * escapes unwrapped through rethrow.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.alerts.settings.ContactInfo;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

public class AlertsContactInfoRequest extends SamiCall {

    public AlertsContactInfoRequest() {
        super(1);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            // Build request parameters
            BasicRequest ctx = new BasicRequest(params);
            Map<String, String> p = AppState.getSessionParams(ctx);

            // Build request
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("alertscontactinfo", p), false);
            // Stays null unless the call succeeds, so users of the ObjectResponse payload must
            // handle null.
            ContactInfo contactInfo = null;

            // If the request was successful, then parse the contact info
            if (apiResponse.isSuccess()) {
                Bundle extras = apiResponse.getExtras();
                JSONObject jsonInfo = new JSONObject(apiResponse.getBody());

                contactInfo = new ContactInfo();

                // Index 0 of alerts_email_addresses fills email, and index 1, when present, fills
                // phone; getString(0) on an empty array throws JSONException, which leaves through
                // rethrow.
                contactInfo.email = jsonInfo.optJSONArray("alerts_email_addresses").getString(0);
                if (jsonInfo.optJSONArray("alerts_email_addresses").length() > 1) {
                    contactInfo.phone = jsonInfo.optJSONArray("alerts_email_addresses").getString(1);
                }

                // Index 0 of alerts_phone_numbers fills label, and verified is set true only when
                // that string is non-empty, so a reply of [""] leaves verified unchanged.
                contactInfo.label = jsonInfo.optJSONArray("alerts_phone_numbers").getString(0);
                if (contactInfo.label != null && !contactInfo.label.isEmpty()) {
                    contactInfo.verified = true;
                }

                if (jsonInfo.optJSONArray("alerts_phone_numbers").length() > 1) {
                    contactInfo.code = jsonInfo.optJSONArray("alerts_phone_numbers").getString(1);
                }

                // optedOut follows the second phone entry the same way: for ["a", "b"], code
                // becomes "b" and optedOut true; with a single entry code keeps the value the
                // fresh ContactInfo gave it.
                if (contactInfo.code != null && !contactInfo.code.isEmpty()) {
                    contactInfo.optedOut = true;
                }

                // Set the delivery configuration
                extras.putSerializable("com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION", contactInfo);
            }
            return new ObjectResponse<>(apiResponse, contactInfo);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, and T is inferred as RuntimeException at the
        // call site, so the checked exception propagates as-is; the RuntimeException return type
        // lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
