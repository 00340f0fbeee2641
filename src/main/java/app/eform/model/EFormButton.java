package app.eform.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of an e-form step: {"id", "type" (its style and role, 1-9), "label",
 * "requires_validation"}.
 */
public class EFormButton implements Serializable {

    public final String id;
    public final int type;
    public final String label;
    /** The button submits only when every required question is answered. */
    public final boolean requiresValidation;

    public EFormButton(JSONObject json) throws JSONException {
        id = json.getString("id");
        type = json.getInt("type");
        label = json.getString("label");
        requiresValidation = json.optBoolean("requires_validation");
    }
}
