/*
 * Requests bill-pay payee sign-on data. When the reply succeeds, it parses the JSON object body
 * into a Serializable options value and places it in a new Bundle on the response. Failed replies
 * are returned as built, without extras.
 */
package app.requests;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class BillPayPayeesSsoRequest extends SamiCall<ApiResponse2>
{
    public BillPayPayeesSsoRequest()
    {
        super(5);

        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        final BasicRequest billPayRequest = new BasicRequest(requestParams);

        final Map<String, String> json = HttpHelper.postJsonRequest("billpay_payees_sso", AppState.getSessionParams(billPayRequest));

        response = new ApiResponse2(json, true);

        if (response.isSuccessful())
        {
            Bundle bundle = new Bundle();

            // The body is read as a JSON object. Malformed content throws out of buildResult
            // through @SneakyThrows rather than producing a failed response.
            final JSONObject jsobj = new JSONObject(response.getBody());

            Serializable options = PaymentJsonParser.parseRequestOptions(jsobj);

            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", options);

            response.extras = bundle;
        }

        return response;
    }
}
