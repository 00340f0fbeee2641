/*
 * Reward built from a redemption object that holds a nested "reward" object. It copies id, title,
 * type, pointsValue and imageUri into the inherited Reward fields. Unlike RedeemedReward, it takes
 * no wrapper and keeps no JSON.
 */
package rewards.model;

import app.ui.util.UiHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionReward extends Reward implements Serializable {
    /**
     * Reward's no-arg constructor runs implicitly, so its required-key checks do not apply; the
     * input must already be the redemption object.
     */
    public RedemptionReward(JSONObject redemptionReward) throws JSONException {
        UiHelper.optStringOrNull(redemptionReward,"addressLine1");
        UiHelper.optStringOrNull(redemptionReward,"addressLine2");
        UiHelper.optStringOrNull(redemptionReward,"city");
        UiHelper.optStringOrNull(redemptionReward,"date");

        UiHelper.optStringOrNull(redemptionReward,"orderId");
        UiHelper.optStringOrNull(redemptionReward,"redemptionId");
        UiHelper.optStringOrNull(redemptionReward,"state");
        UiHelper.optStringOrNull(redemptionReward,"status");

        UiHelper.optStringOrNull(redemptionReward,"zipcode");

        // The nested "reward" object is required; getJSONObject throws JSONException when it is
        // missing.
        JSONObject reward = redemptionReward.getJSONObject("reward");
        rewardId = UiHelper.optStringOrNull(reward,"id");
        UiHelper.optStringOrNull(reward,"description");
        UiHelper.optStringOrNull(reward,"merchantID");
        UiHelper.optStringOrNull(reward,"merchantName");
        title = UiHelper.optStringOrNull(reward,"title");
        rewardType = UiHelper.optStringOrNull(reward,"type");
        reward.optDouble("value");
        // optInt gives 0 when pointsValue is missing or not numeric.
        pointsValue = reward.optInt("pointsValue");
        imageUri = UiHelper.optStringOrNull(reward,"imageUri");
        reward.optInt("views");
        reward.optInt("redemptions");
        reward.optInt("purchases");
        UiHelper.optStringOrNull(reward,"status");
    }

    /**
     * Leaves every field at its default.
     */
    public RedemptionReward() { }
}
