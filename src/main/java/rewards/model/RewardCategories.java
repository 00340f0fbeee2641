/*
 * Groups rewards into three lists, merchant, national and charity, each parsed from its own JSON
 * array with Reward's strict constructor.
 */
package rewards.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardCategories implements Serializable {
    public final List<Reward> merchants;
    public final List<Reward> national;
    public final List<Reward> charity;

    /**
     * A missing key gives an empty list, so none of the three lists is ever null. Each list is
     * sized to its array's length. One bad entry throws and aborts the whole parse. For example,
     * {"merchant": [a, b]} gives two merchants, no national rewards and no charity rewards.
     */
    public RewardCategories(JSONObject json) throws JSONException {
        if (json.has("merchant")) {
            JSONArray merchant = json.getJSONArray("merchant");
            this.merchants = new ArrayList<>(merchant.length());
            for (int i = 0; i < merchant.length(); i++) {
                this.merchants.add(new Reward(merchant.getJSONObject(i)));
            }
        } else {
            this.merchants = new ArrayList<>(0);
        }
        if (json.has("national")) {
            JSONArray national = json.getJSONArray("national");
            this.national = new ArrayList<>(national.length());
            for (int i = 0; i < national.length(); i++) {
                this.national.add(new Reward(national.getJSONObject(i)));
            }
        } else {
            this.national = new ArrayList<>(0);
        }
        if (json.has("charity")) {
            JSONArray charity = json.getJSONArray("charity");
            this.charity = new ArrayList<>(charity.length());
            for (int i = 0; i < charity.length(); i++) {
                this.charity.add(new Reward(charity.getJSONObject(i)));
            }
        } else {
            this.charity = new ArrayList<>(0);
        }
    }
}
