package app.core.api.model.response;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A reply of a JSON service: the flattened envelope {"code": "200", "message": ...} with its other
 * top-level keys, and the extras handed on to the screen that started the call.
 */
public class ApiResponse2 implements Serializable {

    /** The envelope's code: 200 success, 201 failure, 202 security question, 203 e-form, 211 registration. */
    public int code;

    /** Every top-level value of the reply as text, plus initial_params and target_url. */
    public final Map<String, String> values;

    /** The same map as {@link #values}. */
    public final Map<String, String> params;

    /** Whether the body is passed on to the screen as its text. */
    public boolean includeBody;

    /** The extras handed on to the screen. */
    public transient Bundle extras;

    public ApiResponse2() {
        this(new HashMap<String, String>(), false);
    }

    public ApiResponse2(Map<String, String> values, boolean includeBody) {
        this.values = values != null ? values : new HashMap<String, String>();
        this.params = this.values;
        this.includeBody = includeBody;
        this.code = parseCode(this.values.get("code"));
    }

    /** Copies the reply and the extras of another response. */
    public ApiResponse2(ApiResponse2 other) {
        this(other.values, other.includeBody);
        this.code = other.code;
        this.extras = other.extras;
    }

    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return 201;
        }
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** Only successful replies go through the call's postProcess. */
    public boolean needsPostProcessing() {
        return isSuccess();
    }

    /** The payload of the envelope ("message"): text, or an object or array as JSON text. */
    public String getBody() {
        return values.get("message");
    }

    public String getMessage() {
        return getBody();
    }

    public void setBody(String body) {
        values.put("message", body);
    }

    public void setMessage(String message) {
        setBody(message);
    }

    public Map<String, String> getHeaders() {
        return values;
    }

    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public Bundle ensureExtras() {
        return getExtras();
    }

    public Bundle getBundle() {
        return getExtras();
    }

    public Bundle getData() {
        return getExtras();
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /** The message to show for a failed reply: the one put in the extras, else the body. */
    public String getErrorMessage() {
        String text = extras != null ? extras.getString(Intent.EXTRA_TEXT) : null;
        return text != null ? text : getBody();
    }

    public String getError() {
        return getErrorMessage();
    }
}
