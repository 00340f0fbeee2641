/*
 * Posts only the session parameters to the fullp2psso endpoint. On success it parses the JSON body
 * into request options stored under the SSO data extra. The response is built the same way as in
 * the automated savings SSO request; only the call id and endpoint differ.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class P2pSsoRequest extends SamiCall<ApiResponse2> {

    public P2pSsoRequest() {
        super(6);
        this.timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams(request);
        Map<String, String> response = HttpHelper.postJsonRequest("fullp2psso", params);

        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        // Without success the extras are not set, so the SSO data key is absent.
        if (apiResponse.isSuccessful()) {
            JSONObject jobj = new JSONObject(apiResponse.getBody());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseRequestOptions(jobj));
            apiResponse.extras = bundle;
        }

        return apiResponse;
    }
}
