package app.requests;

import com.dortevik.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import payments.model.PaymentData;

/**
 * Loads the business payments (Retail Plus) data: options, methods, payees, batches and payments.
 * It is cached in the data store's sessions holder.
 */
public class RetailPaymentsRequest extends SamiCall<ApiResponse2> {

    public RetailPaymentsRequest() {
        super(3310);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("retailpayments", requestParams), false);
        if (response.isSuccessful()) {
            try {
                App.sharedInstance.appConfig.sessions.value = new PaymentData(new JSONObject(response.getBody()));
                App.sharedInstance.appConfig.sessions.stale = false;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
