/*
 * Posts the batch's paymentId as batch_id to the getretailbatch service under call id 25. On
 * success the reply body is parsed with PaymentJsonParser.parseBatch and the result is put into
 * the reply's BATCH extra.
 */
package app.requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import e.f.f.j.payments.json.PaymentJsonParser;
import payments.model.PaymentRequest;

/** Loads one batch with its payees (extra com.dortevik.intent.extra.BATCH). */
public class BatchRequest extends SamiCall<ApiResponse2> {

    public final PaymentRequest batch;

    public BatchRequest(PaymentRequest batch) {
        super(25);
        timeoutMs = 104;
        this.batch = batch;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        // The batch's paymentId is the id the service looks the batch up by.
        requestParams.put("batch_id", batch.paymentId);
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("getretailbatch", requestParams), false);
        if (response.isSuccessful()) {
            try {
                response.ensureExtras().putSerializable("com.dortevik.intent.extra.BATCH",
                        PaymentJsonParser.parseBatch(new JSONObject(response.getBody())));
            } catch (JSONException e) {
                // A body that is not valid JSON is raised as an unchecked IllegalStateException,
                // since buildResult declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
