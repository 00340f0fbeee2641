/*
 * Sends one of three approval calls for a Payment, chosen by its isLocked flag and by whether it
 * has a payment request, and always sends batch.confirmation as the identifier, under a different
 * parameter name for each endpoint. The server reply is wrapped in an ApiResponse2 with no further
 * processing.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import payments.model.Payment;

import java.util.Map;

public class ApproveBatchRequest extends SamiCall<ApiResponse2>
{
    public final Payment batch;

    public ApproveBatchRequest(Payment batch) {
        super(11);
        timeoutMs = 102;
        this.batch = batch;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        // Locked batches skip both inner branches and go to the uploaded-file approval at the end,
        // so isLocked true posts the confirmation as retailplusachbatchfileupload_id.
        if (!batch.isLocked) {
            // Unlocked with no payment request means approval as a single retail payment, with its
            // confirmation sent as payment_id.
            if (!batch.hasPaymentRequest()) {
                BasicRequest request = new BasicRequest(requestParams);

                final String paymentId = batch.confirmation;

                Map<String, String> postParams = AppState.getSessionParams(request);
                postParams.put("payment_id", paymentId);

                return new ApiResponse2(HttpHelper.postJsonRequest("approveretailpayment", postParams), true);
            }

            BasicRequest request = new BasicRequest(requestParams);

            final Payment retailBatch = batch;

            Map<String, String> postParams = AppState.getSessionParams(request);
            postParams.put("batch_id", retailBatch.confirmation);

            return new ApiResponse2(HttpHelper.postJsonRequest("approveretailbatchpayment", postParams), true);
        }

        BasicRequest request = new BasicRequest(requestParams);

        final String confirmation = batch.confirmation;

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("retailplusachbatchfileupload_id", confirmation);

        return new ApiResponse2(HttpHelper.postJsonRequest("approveachuploadedfilebatches", postParams), true);
    }
}
