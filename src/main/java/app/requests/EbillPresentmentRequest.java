/*
 * Asks for e-bill presentment details and, on success, stores the returned "url" in a Note that is
 * put into the response's own Bundle. The reply is always wrapped in an ObjectResponse, which
 * holds the Note on success and null otherwise.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.model.note.Note;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class EbillPresentmentRequest extends SamiCall
{
    public EbillPresentmentRequest()
    {
        super(14);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final PayeeRequest pr = new PayeeRequest(requestParams);

        final Map<String, String> json = HttpHelper.postJsonRequest("ebillpresentment", AppState.getSessionParams(pr));

        final ApiResponse2 response = new ApiResponse2(json, true);

        // Stays null when the call fails, so callers reading the ObjectResponse's payload must
        // handle a null Note.
        Note note = null;

        if (response.isSuccessful())
        {
            Bundle bundle = response.getBundle();

            final JSONObject jsobj = new JSONObject(response.getBody());

            note = new Note();

            String format = jsobj.isNull("format") ? null : jsobj.getString("format");

            String url = jsobj.isNull("url") ? null : jsobj.getString("url");

            // An absent or JSON-null url gives a null text, since isNull is true in both cases.
            note.text = url;

            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_EBILL", note);
        }

        return new ObjectResponse<>(response, note);
    }
}
