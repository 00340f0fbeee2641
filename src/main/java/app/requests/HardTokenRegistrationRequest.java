/*
 * Sends a hard token registration to the hard_token_registration service. The request carries the
 * session parameters, the caller's intent, and the token's credential id, two one-time codes and
 * device id; the reply is returned as is.
 */
package app.requests;

import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import e.f.b.x.g.WeldaZoCredentials;

/**
 * Registers a hard token for the user's device: its credential id and two consecutive codes.
 */
public class HardTokenRegistrationRequest extends SamiCall<ApiResponse2> {

    public final WeldaZoCredentials credentials;
    public final String intent;

    public HardTokenRegistrationRequest(WeldaZoCredentials credentials, String intent) {
        super(1373);
        this.credentials = credentials;
        this.intent = intent;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        // The credential fields are read when the request is built, not in the constructor, so the
        // values held at that moment are what the server receives.
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("hrt_intent", intent);
        params.put("credential_id", credentials.credentialId);
        params.put("otp1", credentials.otp1);
        params.put("otp2", credentials.otp2);
        params.put("device_id", credentials.deviceId);
        return new ApiResponse2(HttpHelper.postJsonRequest("hard_token_registration", params), true);
    }
}
