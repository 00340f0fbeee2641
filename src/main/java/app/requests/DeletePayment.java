/*
 * Deletes a payment through one of five endpoints, chosen from the Payment's flags, posting its
 * confirmation value and the given reason with the session parameters. Locked payments go to the
 * uploaded batch-file endpoint, payments with a payment request to batch endpoints, and all others
 * to single-payment endpoints. Within the last two groups, isEditable picks the scheduled variant.
 * Each branch builds its own parameter map, and the branches differ only in the id key and the
 * endpoint.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import payments.model.Payment;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class DeletePayment extends SamiCall<ApiResponse> {

    public final Payment payment;

    public final String reason;

    public DeletePayment(Payment payment, String reason) {

        super(13);

        timeoutMs = 102;

        this.payment = payment;

        this.reason = reason;
    }

    @Override
    public ApiResponse buildResult(RequestParams params) {

        ApiResponse response;

        // isLocked is checked first, so a locked payment takes the batch-file endpoint even if it
        // also has a payment request or is editable.
        if (payment.isLocked) {

            final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));

            requestParams.put("retailplusachbatchfileupload_id", payment.confirmation);

            // reason is passed through unchanged in every branch; a null reason becomes a null map
            // value.
            requestParams.put("reason", reason);

            response = new ApiResponse(HttpHelper.postJsonRequest("deleteachuploadedfilebatches", requestParams), true);

        } else if (payment.hasPaymentRequest()) {

            // Example: isLocked false, hasPaymentRequest true and isEditable true posts batch_id
            // to "deletescheduleretailplusbatchpayment".
            if (payment.isEditable) {

                final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));

                requestParams.put("batch_id", payment.confirmation);

                requestParams.put("reason", reason);

                response = new ApiResponse(HttpHelper.postJsonRequest("deletescheduleretailplusbatchpayment", requestParams), true);

            } else {

                final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));

                requestParams.put("batch_id", payment.confirmation);

                requestParams.put("reason", reason);

                response = new ApiResponse(HttpHelper.postJsonRequest("deleteretailbatchpayment", requestParams), true);
            }

        } else {

            // Plain payments send payment_id instead of batch_id. Editable ones go to the
            // scheduled endpoint, the rest to "deleteretailpayment".
            if (payment.isEditable) {

                final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));

                requestParams.put("payment_id", payment.confirmation);

                requestParams.put("reason", reason);

                response = new ApiResponse(HttpHelper.postJsonRequest("deletescheduleretailpluspayment", requestParams), true);

            } else {

                final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));

                requestParams.put("payment_id", payment.confirmation);

                requestParams.put("reason", reason);

                response = new ApiResponse(HttpHelper.postJsonRequest("deleteretailpayment", requestParams), true);
            }
        }

        return response;
    }
}
