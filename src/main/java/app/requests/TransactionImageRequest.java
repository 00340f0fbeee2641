/*
 * Fetches the image for one transaction from the gettransactionimage endpoint, sending the
 * transaction id as id. On success the response body is parsed as JSON, and its image field is
 * read as a string and parsed again. TransactionImageParser turns that into the image value, and
 * the resulting TransactionImage is both put in the result's Bundle and returned inside an
 * ObjectResponse.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.model.transactions.TransactionImage;
import app.banking.data.model.images.TransactionImageParser;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * An asynchronous task used to load Image for transaction
 */
public class TransactionImageRequest extends SamiCall {

    public final String transactionId;


    /**
     * Constructor.
     *
     * @param transactionId The transaction id.
     */
    public TransactionImageRequest(String transactionId) {
        super(7605);
        timeoutMs = 104;
        this.transactionId = transactionId;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest request = new BasicRequest(params);

        final Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("id", transactionId);

        final Map< String, String> response = HttpHelper.postJsonRequest("gettransactionimage",
                postParams);

        final ApiResponse2 result = new ApiResponse2(response, false);
        TransactionImage image = null;
        if (result.isSuccessful()) {
            final Bundle extras = result.getBundle();
            image = new TransactionImage();
            final JSONObject obj = new JSONObject(result.getBody());
            // The image value is read as a string and parsed into its own object before being
            // handed to the parser.
            final JSONObject imageObj = new JSONObject(obj.getString("image"));
            final TransactionImageParser loader = new TransactionImageParser(imageObj);
            image.image = loader.value;
            extras.putSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION", image);
        }
        // When the call fails, image is still null, so the returned ObjectResponse carries null
        // alongside the original result.
        return new ObjectResponse<>(result, image);
    }
}
