package app.mobile.api.request;

import api.request.BaseRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.idling.AppContext;
import app.idling.SessionChecker;
import app.net.security.HttpHelper;

import java.util.Map;

/**
 * Asks the server to change the login type (verifypassword), which checks the user's password first (an e-form). Turning
 * automatic login on keeps the reply's token, with which the app opens a session without a login; any other change
 * forgets it.
 */
public class CredentialVerifier extends BaseRequest {

    public CredentialVerifier(RequestParams params) {
        super(params);
    }

    /**
     * @param credential the login type's key (e.g. AUTOLOGIN)
     * @param usePassword "true" when that type is turned on, "false" when it gives way to the password
     */
    public ApiResponse2 verify(String credential, String usePassword) {
        Map<String, String> params = AppState.getSessionParams(this);
        params.put("login_type", credential);
        params.put("use_password", usePassword);
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("verifypassword", params), true);
        if (response.isSuccess()) {
            boolean keepToken = "AUTOLOGIN".equals(credential) && "true".equals(usePassword);
            new SessionChecker(AppContext.context).setToken(keepToken ? response.values.get("token") : null);
        }
        return response;
    }
}
