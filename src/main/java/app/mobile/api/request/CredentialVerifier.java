package app.mobile.api.request;

import api.request.BaseRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;

import java.util.Map;

/**
 * Checks the user's password again (verifypassword), e.g. before fingerprint login is turned on.
 */
public class CredentialVerifier extends BaseRequest {

    public CredentialVerifier(RequestParams params) {
        super(params);
    }

    /**
     * @param credential the password
     * @param usePassword "true" when the password is to stay the way of logging in
     */
    public ApiResponse2 verify(String credential, String usePassword) {
        Map<String, String> params = AppState.getSessionParams(this);
        params.put("pwd", credential);
        params.put("use_password", usePassword);
        return new ApiResponse2(HttpHelper.postJsonRequest("verifypassword", params), true);
    }
}
