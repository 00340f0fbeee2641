package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * An asynchronous task used to update the text banking settings. Only the settings that are not
 * null are sent.
 */
public class DorvoNorSettingsRequest extends SamiCall<ApiResponse2> {

    public String phoneNumber1;
    public boolean activatePhone1;
    public String primaryAccountNumber;
    public String phoneNumber2;
    public boolean activatePhone2;
    public String fromAccountNumber;

    /**
     * Constructor.
     *
     * @param phoneNumber1 The primary phone number.
     * @param activatePhone1 Flag indicates whether to enable phone.
     * @param primaryAccountNumber The primary account number.
     * @param phoneNumber2 The secondary phone number.
     * @param activatePhone2 Flag indicates whether to enable secondary.
     * @param fromAccountNumber The from account number.
     * @param isAlert Flag selecting the alerts variant of this call.
     */
    public DorvoNorSettingsRequest(String phoneNumber1, boolean activatePhone1,
            String primaryAccountNumber, String phoneNumber2, boolean activatePhone2,
            String fromAccountNumber, boolean isAlert) {
        // The alerts variant differs only in the id passed to the base class. The request body is
        // built the same way for both.
        super(isAlert ? 10 : 9);
        this.phoneNumber1 = phoneNumber1;
        this.activatePhone1 = activatePhone1;
        this.primaryAccountNumber = primaryAccountNumber;
        this.phoneNumber2 = phoneNumber2;
        this.activatePhone2 = activatePhone2;
        this.fromAccountNumber = fromAccountNumber;
        this.timeoutMs = 105;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        BasicRequest request = new BasicRequest(params);

        String phoneNumber1 = this.phoneNumber1;
        boolean activatePhone1 = this.activatePhone1;
        String primaryAccountNumber = this.primaryAccountNumber;
        String phoneNumber2 = this.phoneNumber2;
        boolean activatePhone2 = this.activatePhone2;
        String fromAccountNumber = this.fromAccountNumber;

        final Map<String, String> postParams = AppState.getSessionParams(request);
        // Each activation flag is sent only with its phone number. A null number therefore also
        // drops its flag, even when the flag is true.
        if (phoneNumber1 != null) {
            postParams.put("phone_number1", phoneNumber1);
            // String.valueOf sends the flag as "true" or "false".
            postParams.put("activate_phone1", String.valueOf(activatePhone1));
        }
        // Only null fields are left out of the request. An empty string is still sent as an empty
        // value.
        if (primaryAccountNumber != null) {
            postParams.put("primary_account_number", primaryAccountNumber);
        }
        if (phoneNumber2 != null) {
            postParams.put("phone_number2", phoneNumber2);
            postParams.put("activate_phone2", String.valueOf(activatePhone2));
        }
        if (fromAccountNumber != null) {
            postParams.put("from_account_number", fromAccountNumber);
        }
        Map<String, String> response = HttpHelper.postJsonRequest("updatetextbankingsettings",
                postParams);
        return new ApiResponse2(response, true);
    }
}
