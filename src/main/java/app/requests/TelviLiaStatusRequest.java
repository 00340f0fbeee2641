/*
 * Posts the session parameters to "telviliastatus". On a successful reply whose body is a JSON
 * object, it wraps that object in a TelviLiaSignUpInfo and attaches it as a serializable extra.
 */
package app.requests;

import android.os.Bundle;

import app.banking.core.components.telvilia.TelviLiaSignUpInfo;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Asks the "telviliastatus" service whether the user signed up for buzz points. On success the
 * sign-up data it knows goes into the extra EXTRA_BUZZ_POINTS_SIGN_UP_INFO.
 */
public class TelviLiaStatusRequest extends SamiCall<ApiResponse2> {

    public TelviLiaStatusRequest() {
        super(8814);
        this.timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("telviliastatus", params), false);
        // The body must be non-null and, after trimming, start with "{". A successful reply with
        // an empty or non-object body is returned without the extra, rather than failing in the
        // JSONObject parse.
        if (response.isSuccessful() && response.getBody() != null && response.getBody().trim().startsWith("{")) {
            Bundle extras = new Bundle();
            extras.putSerializable("com.dortevik.intent.extra.EXTRA_BUZZ_POINTS_SIGN_UP_INFO",
                    new TelviLiaSignUpInfo(new JSONObject(response.getBody())));
            // The new bundle replaces any extras the response already had instead of being merged
            // into them.
            response.extras = extras;
        }
        return response;
    }
}
