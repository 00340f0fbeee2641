/*
 * Fetches details for one loyalty reward, identified by the reward's id and type. On success the
 * raw body is wrapped in an ApiMessage and placed in a new Bundle set as the response's extras.
 * Failed replies come back without extras.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import app.data.AppState;
import rewards.model.ApiMessage;
import rewards.model.Reward;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class LoyaltyRewardDetailsRequest extends SamiCall<ApiResponse2>
{
    public final Reward reward;

    public LoyaltyRewardDetailsRequest(Reward reward)
    {
        super(4);

        timeoutMs = 104;

        this.reward = reward;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        final BasicRequest lr = new BasicRequest(requestParams);

        final Map<String, String> params = AppState.getSessionParams(lr);

        // reward is read only when the call runs, so rewardId and rewardType are taken at send
        // time, not when the request was built.
        params.put("reward_id", reward.rewardId);

        params.put("reward_type", reward.rewardType);

        final Map<String, String> json = HttpHelper.postJsonRequest("loyaltyrewarddetails", params);

        response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            Bundle b = new Bundle();

            b.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", new ApiMessage(response.getBody()));

            response.extras = b;
        }

        return response;
    }
}
