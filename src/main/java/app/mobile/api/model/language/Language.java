package app.mobile.api.model.language;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A language the app offers: its code (e.g. "en_US") and the label shown for it.
 */
public class Language implements Serializable {

    public final String code;
    public final String label;

    public Language(JSONObject json) {
        code = json.optString("code");
        label = json.optString("label");
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
