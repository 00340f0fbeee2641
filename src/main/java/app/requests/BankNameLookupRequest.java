/*
 * Looks up a bank name for an ABA number through bank_name_lookup and, on success, writes the name
 * and the number into the shared StatementPreferences held by the app config. When the current
 * session is released, the session parameter is dropped, so in that state the lookup is posted
 * without a session value.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import e.f.f.j.payments.KeyValue;
import e.f.f.j.payments.StatementPreferences;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.PaymentRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class BankNameLookupRequest extends SamiCall
{
    public final String abaNumber;

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        PaymentRequest request = new PaymentRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("aba_number", abaNumber);

        if (AppState.appData.session.isReleased()) {
            postParams.remove("session");
        }

        final Map<String, String> result = HttpHelper.postJsonRequest("bank_name_lookup", postParams);
        final ApiResponse2 response = new ApiResponse2(result, true);

        // On success the message becomes the KeyValue key and the ABA number becomes its value. On
        // failure data is null, which is why the early return must come before the preferences
        // update.
        final KeyValue keyValue = response.isSuccessful() ? new KeyValue(response.getMessage(), abaNumber) : null;
        ObjectResponse<KeyValue> typedResponse = new ObjectResponse<KeyValue>(response, keyValue);
        if (!typedResponse.isSuccessful())
        {
            return typedResponse;
        }

        KeyValue bankName = typedResponse.data;
        StatementPreferences preferences = App.sharedInstance.appConfig.statusHolder.value;
        preferences.bankName = bankName.key;
        preferences.abaNumber = bankName.value;
        return typedResponse;
    }

    public BankNameLookupRequest(String abaNumber) {
        super(10);
        this.abaNumber = abaNumber;
    }
}
