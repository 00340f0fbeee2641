/*
 * Updates one product instance preference by posting its key, value type and value. On success, it
 * echoes those three strings into the response bundle so whoever handles the result can tell which
 * preference changed.
 */
package app.requests;

import android.os.Bundle;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * Call to update a product instance preference.
 */
public class UpdateProductPreferenceRequest extends SamiCall<ApiResponse2> {
    /**
     * These fields are public and mutable, so they can change between construction and the call.
     */
    public String key;
    public String valueType;
    public String value;

    /**
     * Creates a new instance of this call.
     */
    public UpdateProductPreferenceRequest(final String key, final String valueType, final String value) {
        super(1);
        this.key = key;
        this.valueType = valueType;
        this.value = value;
        timeoutMs = 105;
    }

    /**
     * Adds the key, value type and value to the session params sent to the API.
     */
    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest call =
                new BasicRequest(params);
        // Copying into locals means the values posted and the values echoed into the bundle are
        // the same for this call, even if the fields change meanwhile.
        final String key = this.key;
        final String valueType = this.valueType;
        final String value = this.value;

        final Map<String, String> sessionParams = AppState.getSessionParams(call);
            sessionParams.put("key", key);
            sessionParams.put("valuetype", valueType);
            sessionParams.put("value", value);

        final ApiResponse2 result = new ApiResponse2(
                HttpHelper.postJsonRequest("updateproductinstancepreference", sessionParams),
                true);

        if (result.isSuccessful()) {
            // The echo happens only on success, so an empty bundle means the update did not go
            // through.
            final Bundle bundle = result.getBundle();

            bundle.putString("com.dortevik.intent.extra.VALUE", value);
            bundle.putString("com.dortevik.intent.extra.VALUE_TYPE", valueType);
            bundle.putString("com.dortevik.intent.extra.KEY", key);
        }

        return result;
    }
}
