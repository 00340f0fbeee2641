package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.transfers.Transfer;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

public class BillPayPayeeDeleteRequest extends SamiCall<ApiResponse2> {

    public final Transfer transfer;

    public BillPayPayeeDeleteRequest(Transfer transfer) {
        super(7);
        this.timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            // Build request parameters
            BasicRequest ctx = new BasicRequest(params);
            Map<String, String> p = AppState.getSessionParams(ctx);
            p.put("payee_id", transfer.payeeName);

            // Build request
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("billpay_payee_delete", p), true);
            // A success body must contain "text", otherwise getString throws and the call fails
            // despite the successful response.
            if (apiResponse.isSuccess()) {
                // Extract the success message
                JSONObject jsonMsg = new JSONObject(apiResponse.getBody());

                // Return the deleted payee and the server message
                Bundle extras = new Bundle();
                // The deleted payee is returned with the server text so the caller can update its
                // list and show the message.
                extras.putSerializable("com.dortevik.intent.extra.PAYEE", transfer);
                extras.putString("com.dortevik.extra.SNACKBAR_TEXT", jsonMsg.getString("text"));
                apiResponse.extras = extras;
            }

            // If the request was successful, then alert the app state that it needs to be reinitialized
            if (apiResponse.isSuccess()) {
                // Marks the configuration dirty so payee data is reloaded on the next
                // initialization.
                App.sharedInstance.appConfig.locations.stale = true;
            }
            return apiResponse;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
