/*
 * Posts only the session parameters to the automated_savings endpoint. When the reply succeeds, it
 * parses the JSON body into request options and stores them in the response extras under the SSO
 * data key. The call id and timeout are fixed in the constructor, and buildResult does the whole
 * round trip.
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

/**
 * The Automated Savings SSO request
 */
public class AutomatedSavingsSsoRequest extends SamiCall<ApiResponse2> {

    public AutomatedSavingsSsoRequest() {
        super(4);
        this.timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams( request );
        // No request-specific fields are added, so the session parameters are the whole request.
        Map<String, String> response = HttpHelper.postJsonRequest("automated_savings", params);

        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        // On failure no bundle is attached here, so callers must check isSuccessful before reading
        // the SSO data.
        if (apiResponse.isSuccessful()) {
            JSONObject jobj = new JSONObject(apiResponse.getBody());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseRequestOptions(jobj));
            apiResponse.extras = bundle;
        }

        return apiResponse;
    }
}
