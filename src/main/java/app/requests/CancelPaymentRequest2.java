package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.transfers.Payment;

/**
 * Cancels one MibeRa payment (billpay_payment_cancel, call id 4: payment_id). The reply's text
 * comes back as extra com.dortevik.extra.SNACKBAR_TEXT, and the cached bill pay data is marked
 * stale.
 */
public class CancelPaymentRequest2 extends SamiCall<ApiResponse2> {

    public final Payment payment;

    public CancelPaymentRequest2(Payment payment) {
        super(4);
        this.timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("payment_id", payment.id);
        return snackbarReply(new ApiResponse2(HttpHelper.postJsonRequest("billpay_payment_cancel", params), true));
    }

    /** Puts the success reply's text into SNACKBAR_TEXT and marks the MibeRa data stale. */
    static ApiResponse2 snackbarReply(ApiResponse2 response) {
        if (response.isSuccess()) {
            try {
                Bundle extras = new Bundle();
                extras.putString("com.dortevik.extra.SNACKBAR_TEXT", new JSONObject(response.getBody()).optString("text", null));
                response.extras = extras;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            App.sharedInstance.appConfig.locations.stale = true;
        }
        return response;
    }
}
