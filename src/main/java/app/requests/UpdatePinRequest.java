package app.requests;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Call to update the PIN and return the status of the update.
 */
public class UpdatePinRequest extends SamiCall<ApiResponse2> {

    /**
     * The PIN to update.
     */
    public String pin;

    /**
     * Sets the PIN to be updated.
     *
     * @param pin PIN to be updated
     */
    public UpdatePinRequest(String pin) {
        super(6);
        this.pin = pin;
        timeoutMs = 105;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest sessionParams = new BasicRequest(params);
        // The field is read once, so the PIN sent is the one held when the call is built.
        final String pin = this.pin;

        final Map<String, String> apiParams = AppState.getSessionParams(sessionParams);
        // Only the session params and the PIN are sent. The PIN goes as given.
        apiParams.put("pin", pin);
        return new ApiResponse2(HttpHelper.postJsonRequest("updatepin", apiParams), true);
    }

}
