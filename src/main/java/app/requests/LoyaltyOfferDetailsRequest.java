/*
 * Fetches the details of a loyalty offer by its id. On success, the raw response body is attached
 * to the response's extras under a fixed key, ready to be passed along as a string. On failure,
 * the response is returned without extras being set.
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

public class LoyaltyOfferDetailsRequest extends SamiCall<ApiResponse2> {

    public LoyaltyOfferDetailsRequest(String offerId) {
        super(ID);
        timeoutMs = 104;
        this.offerId = offerId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final BasicRequest request = new BasicRequest(params);

        final Map<String, String> xml = AppState.getSessionParams(request);
        xml.put("offer_id", offerId);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest(
                "loyaltyofferdetails", xml), false);

        if (response.isSuccess()) {
            // A new Bundle replaces any extras the response already had. It holds only the
            // unparsed body string.
            Bundle extras = new Bundle();
            extras.putString("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_DETAILS", response.getBody());
            response.extras = extras;
        }

        return response;
    }

    public final String offerId;

    private static final int ID = 8;
}
