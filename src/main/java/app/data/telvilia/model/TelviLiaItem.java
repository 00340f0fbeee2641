package app.data.telvilia.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the loyalty (buzz points) activity: {"type", "description", "points", "date"}.
 * Points are negative for points spent.
 */
public class TelviLiaItem implements Serializable {

    public String type;
    public String description;
    public int points;
    /** The date as the service formats it; entries are grouped under it. */
    public String date;

    public TelviLiaItem() {
    }

    public TelviLiaItem(JSONObject json) {
        this.type = json.isNull("type") ? "" : json.optString("type", "");
        this.description = json.isNull("description") ? null : json.optString("description", null);
        this.points = json.optInt("points", 0);
        this.date = json.isNull("date") ? "" : json.optString("date", "");
    }
}
