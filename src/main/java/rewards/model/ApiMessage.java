/*
 * Serializable wrapper for one message string, built from text, from a JSON object, or empty.
 */
package rewards.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessage implements Serializable {
    public String message;

    public ApiMessage(String message) {
        this.message = message;
    }

    /**
     * "message" is required; getString throws JSONException when it is absent.
     */
    public ApiMessage(JSONObject json) throws JSONException { this.message = json.getString("message"); }

    public ApiMessage() {}
}
