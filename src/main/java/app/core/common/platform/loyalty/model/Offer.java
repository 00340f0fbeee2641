package app.core.common.platform.loyalty.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One loyalty (buzz points) offer of a vendor. Parsed from the offer objects of the loyalty
 * services: {"id", "saved", "iconUrl", "vendorName", "title", "expirationDate"}; a missing key
 * leaves its field null (false for saved).
 */
public class Offer implements Serializable {

    /** The offer's id, sent as offer_id; {@link #offerId} holds the same value. */
    public String id;
    public String offerId;
    /** True when the user saved the offer (it is then listed under "my offers"). */
    public boolean saved;
    public String iconUrl;
    public String vendorName;
    public String title;
    /** The expiry as the service formats it for display. */
    public String expirationDate;

    public Offer() {
    }

    public Offer(JSONObject json) {
        this.id = optString(json, "id");
        this.offerId = this.id;
        this.saved = json.optBoolean("saved", false);
        this.iconUrl = optString(json, "iconUrl");
        this.vendorName = optString(json, "vendorName");
        this.title = optString(json, "title");
        this.expirationDate = optString(json, "expirationDate");
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
