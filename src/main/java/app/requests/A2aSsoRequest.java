/*
 * Posts the session parameters to the a2a_sso endpoint and, on success, parses the response
 * message as JSON into request options that are attached to the response as a serializable bundle
 * extra. A failed response is returned as it came, with no extras.
 */
package app.requests;

import android.os.Bundle;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.A2aRequest;
import api.request.params.RequestParams;

import java.io.Serializable;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class A2aSsoRequest extends SamiCall<ApiResponse2>
{
    public A2aSsoRequest() {
        super(2);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        A2aRequest request = new A2aRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);

        Map<String, String> result = HttpHelper.postJsonRequest("a2a_sso", postParams);

        ApiResponse2 response = new ApiResponse2(result, true);
        if (response.isSuccessful()) {
            Bundle bundle = new Bundle();

            String message = response.getMessage();
            // The message text must be a JSON object; @SneakyThrows lets a JSONException from
            // parsing leave buildResult unchecked.
            Serializable options = PaymentJsonParser.parseRequestOptions(new JSONObject(message));

            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", options);

            response.extras = bundle;
        }
        return response;
    }
}
