/*
 * Redeems one reward by posting its id and type to the loyaltyredeemreward endpoint. On success it
 * builds a RedeemedReward from the JSON body and places it in the response extras under the reward
 * details key. The reward is fixed at construction and read only when buildResult runs.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import rewards.model.RedeemedReward;
import rewards.model.Reward;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Redeem the selected reward
 */
public class RedeemRewardRequest extends SamiCall<ApiResponse2> {

    public final Reward reward;

    public RedeemRewardRequest(Reward reward) {
        super(6);
        this.timeoutMs = 102;
        this.reward = reward;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        String id = reward.rewardId;
        String type = reward.rewardType;

        // Only reward_id and reward_type identify the reward; no other Reward field is sent.
        Map<String, String> params = AppState.getSessionParams(request);
        params.put("reward_id", id);
        params.put("reward_type", type);

        Map<String, String> response = HttpHelper.postJsonRequest("loyaltyredeemreward", params);
        ApiResponse2 apiResponse = new ApiResponse2(response, false);

        if (apiResponse.isSuccessful()) {

            JSONObject json = new JSONObject(apiResponse.getBody());

            // The whole parsed body is handed to RedeemedReward, and the extras are replaced by a
            // new bundle holding only this object.
            RedeemedReward redeemed = new RedeemedReward(json);

            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", redeemed);
            apiResponse.extras = bundle;
        }

        return apiResponse;

    }
}
