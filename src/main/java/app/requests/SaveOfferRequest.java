/*
 * Saves one offer by posting its id to loyaltysaveoffer. On success the raw response body is
 * passed as a message string in the extras under the offer message key. The two constructors
 * differ only in the call id handed to the superclass, so the same request can run under several
 * ids.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Save the associated offer
 */
public class SaveOfferRequest extends SamiCall<ApiResponse2> {

    public final String offerId;

    /**
     * The default form uses call id 10 with the same timeout as the other constructor.
     */
    public SaveOfferRequest(String offerId) {
        super(10);
        this.timeoutMs = 107;
        this.offerId = offerId;
    }

    /** The same call under another id, e.g. 11 to send and 212 to unsave from a row. */
    public SaveOfferRequest(int callId, String offerId) {
        super(callId);
        this.timeoutMs = 107;
        this.offerId = offerId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        String id = this.offerId;

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("offer_id", id);
        Map<String, String> response = HttpHelper.postJsonRequest("loyaltysaveoffer", params);

        // The body is stored as plain text rather than parsed, so no JSON error can arise here and
        // no @SneakyThrows is needed.
        ApiResponse2 apiResponse = new ApiResponse2(response, false);
        if (apiResponse.isSuccessful()) {
            Bundle bundle = new Bundle();
            bundle.putString("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_MESSAGE", apiResponse.getBody());
            apiResponse.extras = bundle;
        }

        return apiResponse;
    }


}
