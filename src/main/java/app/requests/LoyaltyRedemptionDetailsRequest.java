/*
 * Fetches details for one loyalty redemption, sending redemptionId as "redemption_id" along with
 * the session parameters. On success the raw body is wrapped in an ApiMessage and placed in a new
 * Bundle assigned to the response's extras. It uses the same key as LoyaltyRewardDetailsRequest.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import app.data.AppState;
import rewards.model.ApiMessage;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class LoyaltyRedemptionDetailsRequest extends SamiCall<ApiResponse2>
{
    public final String redemptionId;

    public LoyaltyRedemptionDetailsRequest(String redemptionId)
    {
        super(5);

        timeoutMs = 104;

        this.redemptionId = redemptionId;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        final BasicRequest lr = new BasicRequest(requestParams);

        final Map<String, String> params = AppState.getSessionParams(lr);

        params.put("redemption_id", redemptionId);

        final Map<String, String> json = HttpHelper.postJsonRequest("loyaltyredemptiondetails", params);

        response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            Bundle b = new Bundle();

            // ApiMessage receives the body string unparsed here, so any interpretation of it
            // happens inside ApiMessage.
            b.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", new ApiMessage(response.getBody()));

            response.extras = b;
        }

        return response;
    }
}
