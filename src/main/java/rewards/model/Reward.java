/*
 * Serializable reward with id, type, points value, title and image. The JSON constructor is
 * strict, and the no-arg one serves the subclasses.
 */
package rewards.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements Serializable {
    public String rewardId;
    public String rewardType;
    public int pointsValue;
    public String title;
    public String imageUri;

    /**
     * Every key read here is required: a missing one throws JSONException. "value" must also parse
     * as a float, or Float.valueOf throws NumberFormatException.
     */
    public Reward(JSONObject json) throws JSONException {
        this.rewardId = json.getString("id");
        this.rewardType = json.getString("type");
        Float.valueOf(json.getString("value")).floatValue();
        json.getString("description");
        this.pointsValue = json.getInt("pointsValue");
        this.title = json.getString("title");
        this.imageUri = json.getString("imageUri");
        json.getString("merchantID");
        json.getString("merchantName");
        json.getString("status");
    }

    /**
     * Used by the subclasses, which fill the fields themselves.
     */
    public Reward() { }
}
