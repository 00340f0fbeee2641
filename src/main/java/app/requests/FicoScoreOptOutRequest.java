/*
 * Posts an opt-out for the credit score feature. When it succeeds, the raw response body is copied
 * as a string into the response's own Bundle under an opt-out message key. No JSON parsing is
 * done, so the body text is passed through as is.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class FicoScoreOptOutRequest extends SamiCall<ApiResponse2>
{
    public FicoScoreOptOutRequest()
    {
        super(2);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        final BasicRequest fr = new BasicRequest(requestParams);

        final Map<String, String> json = HttpHelper.postJsonRequest("fico_score_opt_out", AppState.getSessionParams(fr));

        response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            Bundle bundle = response.getBundle();

            String str = response.getBody();

            bundle.putString("com.dortevik.intent.extra.fico.OPTOUT_MESSAGE", str);
        }

        return response;
    }
}
