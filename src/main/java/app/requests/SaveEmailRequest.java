/*
 * Posts the two alert email addresses to the "savealertemail" service on top of the session
 * parameters. The constructor fixes the values, and buildResult assembles them and sends them in
 * one call.
 */
package app.requests;

import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Saves the primary and the optional secondary alert email address.
 */
public class SaveEmailRequest extends SamiCall<ApiResponse2> {

    public final String primaryEmail;
    public final String secondaryEmail;

    public SaveEmailRequest(String primaryEmail, String secondaryEmail) {
        super(2);
        this.primaryEmail = primaryEmail;
        this.secondaryEmail = secondaryEmail;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("email_address1", primaryEmail);
        // A null secondary address is sent as an empty string, so the email_address2 key is always
        // in the post. The primary address is passed exactly as given.
        params.put("email_address2", secondaryEmail == null ? "" : secondaryEmail);
        return new ApiResponse2(HttpHelper.postJsonRequest("savealertemail", params), true);
    }
}
