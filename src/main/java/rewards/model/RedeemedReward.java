/*
 * Reward built from a redemption JSON. It accepts either a wrapper holding "redeemReward" or the
 * redemption object itself. It keeps the redemption object and its nested "reward" object. It
 * copies id, title, type, pointsValue and imageUri into the inherited Reward fields. Reward's
 * no-arg constructor runs implicitly, so its strict JSON checks do not apply here.
 */
package rewards.model;

import app.ui.util.UiHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedReward extends Reward implements Serializable {
    /**
     * Transient, so these are not serialized and come back null after deserialization; only the
     * copied Reward fields survive.
     */
    public final transient JSONObject redeemReward;
    public final transient JSONObject reward;

    public RedeemedReward(JSONObject json) throws JSONException {
        // Unwraps "redeemReward" when present and otherwise treats the given object as the
        // redemption itself.
        this.redeemReward = (json.has("redeemReward")) ? json.getJSONObject("redeemReward") : json;

        UiHelper.optStringOrNull(this.redeemReward,"addressLine1");
        UiHelper.optStringOrNull(this.redeemReward,"addressLine2");
        UiHelper.optStringOrNull(this.redeemReward,"city");
        UiHelper.optStringOrNull(this.redeemReward,"date");
        UiHelper.optStringOrNull(this.redeemReward,"orderId");
        UiHelper.optStringOrNull(this.redeemReward,"state");
        UiHelper.optStringOrNull(this.redeemReward,"status");

        UiHelper.optStringOrNull(this.redeemReward,"zipcode");

        // The nested "reward" object is required; getJSONObject throws JSONException when it is
        // missing.
        reward = this.redeemReward.getJSONObject("reward");
        rewardId = UiHelper.optStringOrNull(reward,"id");
        UiHelper.optStringOrNull(this.redeemReward,"redemptionId");
        UiHelper.optStringOrNull(reward,"description");
        UiHelper.optStringOrNull(reward,"merchantID");
        UiHelper.optStringOrNull(reward,"merchantName");
        this.title = UiHelper.optStringOrNull(reward,"title");
        this.rewardType = UiHelper.optStringOrNull(reward,"type");
        reward.optDouble("value");
        // optInt gives 0 when pointsValue is missing or not numeric.
        this.pointsValue = reward.optInt("pointsValue");
        this.imageUri = UiHelper.optStringOrNull(reward,"imageUri");
        reward.optInt("views");
        reward.optInt("redemptions");
        reward.optInt("purchases");
        UiHelper.optStringOrNull(reward,"status");
    }
}
