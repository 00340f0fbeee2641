/*
 * Posts the session parameters with a transaction id to the removetransactionimage endpoint. On
 * success it copies the response body into the extras as the message text.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * The {@link SamiCall} to request removing an image
 * from an existing transaction.
 */
public class RemoveTransactionImage extends SamiCall<ApiResponse> {

    public final String transactionId;

    public RemoveTransactionImage(String transactionId) {
        super(7607);
        timeoutMs = 104;
        this.transactionId = transactionId;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        // No catch wraps this body, so any unchecked exception from posting or building the
        // response reaches the caller as is.
        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("id", transactionId);
        ApiResponse result = new ApiResponse(HttpHelper.postJsonRequest("removetransactionimage", params), false);
        if (result.isSuccessful()) {
            // The raw body, not a parsed field, becomes the message string.
            result.getExtras().putString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI", result.getBody());
        }
        return result;
    }
}
