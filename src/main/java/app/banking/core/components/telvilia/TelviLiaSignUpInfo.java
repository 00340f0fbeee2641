package app.banking.core.components.telvilia;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What the loyalty (buzz points) program already knows of the user, to prefill the sign-up form.
 * A missing value is the text "null", as the service writes it; the form shows it as empty.
 */
public class TelviLiaSignUpInfo implements Serializable {

    public String firstName = "null";
    public String lastName = "null";
    public String email = "null";
    /** The last four digits of the social security number. */
    public String ssn = "null";
    /** Ten digits. */
    public String phone = "null";

    public TelviLiaSignUpInfo() {
    }

    /** Reads {"firstName", "lastName", "email", "ssn", "phone"} (or their snake_case keys). */
    public TelviLiaSignUpInfo(JSONObject json) {
        firstName = read(json, "firstName", "first_name");
        lastName = read(json, "lastName", "last_name");
        email = read(json, "email", "email");
        ssn = read(json, "ssn", "ssn4");
        phone = read(json, "phone", "phone_number");
    }

    private static String read(JSONObject json, String key, String altKey) {
        String name = json.has(key) ? key : altKey;
        return json.isNull(name) ? "null" : json.optString(name, "null");
    }
}
