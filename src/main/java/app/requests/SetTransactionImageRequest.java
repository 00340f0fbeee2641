/*
 * Uploads an image for a transaction by posting its id, the image name and the raw bytes encoded
 * as base64 to settransactionimage. On success the server's message text is copied into the
 * response bundle.
 */
package app.requests;

import android.util.Base64;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class SetTransactionImageRequest extends SamiCall<ApiResponse2>
{
    public final String imageName;
    public final byte[] imageData;

    public final String transactionId;

    public SetTransactionImageRequest(String transactionId, String imageName, byte[] imageData) {
        super(7606);
        this.transactionId = transactionId;
        this.imageName = imageName;
        this.imageData = imageData;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("id", transactionId);
        postParams.put("image_name", imageName);
        // NO_WRAP keeps the base64 on a single line with no inserted newlines, so the whole image
        // travels as one unbroken form value however large the byte array is.
        postParams.put("image_data", Base64.encodeToString(imageData, Base64.NO_WRAP));

        final Map<String, String> result = HttpHelper.postJsonRequest("settransactionimage", postParams);
        final ApiResponse2 response = new ApiResponse2(result, false);
        if (response.isSuccessful()) {
            // Only successful replies get this message extra; a failure returns the bundle without
            // it.
            response.getBundle().putString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI", response.getMessage());
        }
        return response;
    }
}
