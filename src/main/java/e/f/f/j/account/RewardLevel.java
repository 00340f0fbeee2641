/*
 * Parses one reward level from a JSON object into final fields, turning empty strings into null
 * and activity counts into "n of target" text.
 */
package e.f.f.j.account;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardLevel implements Serializable {
    public final Boolean hbActive;
    public final Boolean obpMet;
    public final Boolean eStatement;

    public final String cardActivity;
    public final String prevInterest;
    public final String yearToDateRewards;
    public final String achActivity;
    public final String prevRefund;
    public final String totalRewards;
    public final String level4Display;
    public final int nextStatement;
    public final int level;

    /**
     * Every key read here must exist, or the org.json getters throw JSONException; level and
     * nextStatement must also parse as ints.
     */
    public RewardLevel(JSONObject json) throws JSONException {
        this.level4Display = json.getString("level4display");
        this.level = json.getInt("level");
        this.nextStatement = json.getInt("nextStatement");
        this.prevInterest = json.getString("prevInt").length() > 0?json.getString("prevInt"):null;
        this.prevRefund = json.getString("prevRefund").length() > 0?json.getString("prevRefund"):null;
        this.totalRewards = json.getString("totalRewards").length() > 0?json.getString("totalRewards"):null;
        this.yearToDateRewards = json.getString("yTDTotalRewards").length() > 0?json.getString("yTDTotalRewards"):null;
        // Joins count and target, so achActivity "3" with achTarget "5" gives "3 of 5", and two
        // empty values give " of ".
        this.achActivity = json.getString("achActivity") + " of " + json.getString("achTarget");
        this.cardActivity = json.getString("cardActivity") + " of " + json.getString("cardTarget");
        // Null unless both obp values are non-empty; then activity 4 and target 3, for example,
        // give true, and non-numeric text throws JSONException.
        this.obpMet = json.getString("obpActivity").length() > 0 && json.getString("obpTarget").length() > 0?Boolean.valueOf(json.getInt("obpActivity") >= json.getInt("obpTarget")):null;
        this.hbActive = json.getString("hbAct").length() > 0?Boolean.valueOf(json.getBoolean("hbAct")):null;
        this.eStatement = json.getString("eStatement").length() > 0?Boolean.valueOf(json.getBoolean("eStatement")):null;
    }
}
