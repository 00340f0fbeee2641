/*
 * Posts the user's first and last name, email, ssn and phone to the "telviliasignup" service under
 * call id 8813, on top of the session parameters. The wrapped reply is returned without any look
 * into its body.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Signs the user up for buzz points through the "telviliasignup" service (first_name, last_name,
 * email, ssn = last four digits, phone = ten digits).
 */
public class TelviLiaSignUpRequest extends SamiCall<ApiResponse2> {

    public final String firstName;
    public final String lastName;
    public final String email;
    public final String ssn;
    public final String phone;

    public TelviLiaSignUpRequest(String firstName, String lastName, String email, String ssn, String phone) {
        super(8813);
        this.timeoutMs = 104;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.ssn = ssn;
        this.phone = phone;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        // The values go out exactly as given, with no trimming, digit check or length check here.
        // Callers must pass the ssn and phone already in the form the service accepts.
        params.put("ssn", ssn);
        params.put("phone", phone);
        return new ApiResponse2(HttpHelper.postJsonRequest("telviliasignup", params), false);
    }
}
