package app.model.textbanking;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The user's text banking settings: two phone numbers, each enabled or not, the account whose
 * balance texts report (primary) and the account transfers by text come from.
 */
public class TextBankingData implements Serializable {

    public String primaryNumber;
    public String secondaryNumber;
    public boolean primaryEnabled;
    public boolean secondaryEnabled;
    public String primaryAccountNumber;
    public String fromAccountNumber;

    public TextBankingData() {
    }

    /**
     * Reads the keys the settings are saved under: phone_number1/2, activate_phone1/2,
     * primary_account_number and from_account_number. Missing or empty numbers read as null.
     */
    public TextBankingData(JSONObject json) {
        primaryNumber = text(json, "phone_number1");
        secondaryNumber = text(json, "phone_number2");
        primaryEnabled = flag(json, "activate_phone1");
        secondaryEnabled = flag(json, "activate_phone2");
        primaryAccountNumber = json.isNull("primary_account_number") ? null : json.optString("primary_account_number", null);
        fromAccountNumber = json.isNull("from_account_number") ? null : json.optString("from_account_number", null);
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) || json.optString(key).isEmpty() ? null : json.optString(key);
    }

    private static boolean flag(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(String.valueOf(value))
                || "Y".equalsIgnoreCase(String.valueOf(value));
    }
}
