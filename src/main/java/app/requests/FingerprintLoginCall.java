package app.requests;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import support.api.ApiHelper;

/**
 * Fingerprint login (call id 99904, service {@code createsessionwithfingerprint}): sends the
 * fingerprint token that the biometric prompt decrypted. Success stores the session like the
 * password login; LoginActivity then returns its result.
 */
public class FingerprintLoginCall extends SamiCall<ApiResponse2> {

    public final byte[] token;

    public FingerprintLoginCall(byte[] token) {
        super(99904);
        this.timeoutMs = 101;
        this.token = token;
    }

    @Override
    public void postProcess(ApiResponse2 result) throws JSONException {
        ApiHelper.checkResponse(result);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        final Map<String, String> queryParams = AppState.getSessionParams(new SessionInfoRequest(reqParams));
        queryParams.put("fingerprint_token", token == null ? null : new String(token, StandardCharsets.UTF_8));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("createsessionwithfingerprint", queryParams), false);
        if (response.isSuccess()) {
            AppState.updateSession(response.values.get("session"), true);
        }
        return ApiHelper.parseResponse(response);
    }
}
