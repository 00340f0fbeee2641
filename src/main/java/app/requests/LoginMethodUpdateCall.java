package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Tells the server whether a login method ("FINGERPRINTLOGIN") is switched on for this device.
 * Call id 5: LoginActivity shows only an error reply.
 */
public class LoginMethodUpdateCall extends SamiCall<ApiResponse2> {

    public final String loginMethod;
    public final boolean enabled;

    public LoginMethodUpdateCall(String loginMethod, boolean enabled) {
        super(5);
        this.loginMethod = loginMethod;
        this.enabled = enabled;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> call = AppState.getSessionParams(new BasicRequest(params));
        call.put("login_method", loginMethod);
        call.put("enabled", String.valueOf(enabled));
        return new ApiResponse2(HttpHelper.postJsonRequest("updateloginmethod", call), true);
    }
}
