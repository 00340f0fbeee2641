/*
 * Looks up the details of a retail batch payment by sending its confirmation as batch_id to
 * getretailbatchpaymentdetails. The payment options are read from the app's current session value
 * before the call. On success the JSON body is parsed with those options into a payment stored
 * under the PAYMENT extra. Nothing is written to shared state; the result is the response, with
 * that bundle only on success.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import payments.model.PaymentData;
import payments.model.PaymentOptions;
import payments.model.Payment;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Request details on a retail batch payment.  Details of the payment are parsed from the response
 * and returned in the bundle.
 */
public class RetailBatchPaymentDetailsRequest extends SamiCall<ApiResponse2> {

    /**
     * The batch whose confirmation identifies it to the server.
     */
    public final Payment batch;

    /**
     * Constructor
     */
    public RetailBatchPaymentDetailsRequest(Payment batchId) {
        super(26);
        this.timeoutMs = 104;
        this.batch = batchId;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        Payment payment = this.batch;
        // Options are read before posting, so parsing uses them as they stood when the request
        // started; a null session value fails here, before any network call.
        PaymentOptions paymentOptions = ( App.sharedInstance.appConfig.sessions.value ).options;

        Map<String, String> params = AppState.getSessionParams(request);
        // The confirmation field is the batch identifier, as in the deny request.
        params.put("batch_id", payment.confirmation);
        Map<String, String> response = HttpHelper.postJsonRequest("getretailbatchpaymentdetails", params);

        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        if (apiResponse.isSuccessful()) {
            JSONObject jobj = new JSONObject(apiResponse.getBody());
            Bundle bundle = new Bundle();
            // A JSONException from parsePayment escapes through @SneakyThrows rather than yielding
            // a failed response.
            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", PaymentJsonParser.parsePayment(jobj, paymentOptions));
            apiResponse.extras = bundle;
        }

        return apiResponse;
    }
}
