package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import lombok.SneakyThrows;

import java.util.Map;

import org.json.JSONObject;

/**
 * SSO page for opening a new account (type FEATURE_NEW_ACCOUNT_SSO of SsoWebViewActivity): the
 * reply's request options go to the extra EXTRA_SSO_DATA, as for the other SSO requests.
 */
public class NewAccountSsoRequest extends SamiCall<ApiResponse> {

    public NewAccountSsoRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse result = new ApiResponse(HttpHelper.postJsonRequest("newaccountsso", requestParams), true);
        if (result.isSuccessful()) {
            final Bundle extras = new Bundle();
            extras.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA",
                    PaymentJsonParser.parseRequestOptions(new JSONObject(result.getBody())));
            result.setExtras(extras);
        }
        return result;
    }
}
