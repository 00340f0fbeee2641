package app.data.payments;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What happens to a scheduled picture-pay payment that falls on a non-business day (option, e.g.
 * "before" or "after", with its label); id names the scheduled payment it applies to.
 */
public class NonBusinessRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String option;
    public String label;

    public static NonBusinessRecord fromJson(JSONObject json) {
        NonBusinessRecord record = new NonBusinessRecord();
        record.id = json.optString("id", null);
        record.option = json.optString("option", null);
        record.label = json.optString("label", null);
        return record;
    }

    @Override
    public String toString() {
        return label;
    }
}
