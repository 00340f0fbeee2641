/*
 * Denies a retail payment with a reason and chooses the endpoint from the payment itself. If the
 * payment has a payment request, it is treated as a batch: its confirmation goes as batch_id to
 * denyretailbatchpayment. Otherwise the same confirmation goes as payment_id to denyretailpayment.
 * Both branches build the session parameters the same way and return the wrapped response without
 * reading the body.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import payments.model.Payment;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Deny payment request.  This request supports both single payment denial along with batch payment
 * denial.
 */
public class DenyPaymentRequest extends SamiCall<ApiResponse2> {

    /**
     * The payment to deny, single or batch; its confirmation is the id sent in either case.
     */
    public final Payment batch;
    public final String reason;

    /**
     * Constructor
     */
    public DenyPaymentRequest(Payment batchId, String reason) {
        super(12);
        this.timeoutMs = 102;
        this.batch = batchId;
        this.reason = reason;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {

        ApiResponse2 apiResponse;

        // hasPaymentRequest alone decides between the batch and single forms; only the id key and
        // endpoint differ between the branches.
        if (this.batch.hasPaymentRequest()) {

            BasicRequest request = new BasicRequest(requestParams);

            Map<String, String> params = AppState.getSessionParams(request);
            params.put("batch_id", this.batch.confirmation);
            params.put("reason", reason);
            Map<String, String> response = HttpHelper.postJsonRequest("denyretailbatchpayment", params);

            apiResponse = new ApiResponse2(response, true);

        } else {

            BasicRequest request = new BasicRequest(requestParams);

            Map<String, String> params = AppState.getSessionParams(request);
            params.put("payment_id", this.batch.confirmation);
            params.put("reason", reason);
            Map<String, String> response = HttpHelper.postJsonRequest("denyretailpayment", params);

            apiResponse = new ApiResponse2(response, true);
        }

        return apiResponse;
    }
}
