package app.eform.model;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import api.request.params.RequestParams;
import app.common.OptionalValue;

/**
 * The answers to an e-form. The call that was answered with the form (its id is
 * {@link #requestCode}) is sent again with these parameters added: form_id, button_id and
 * session_key (when set) and each answer under its question's name.
 */
public class EFormResult implements RequestParams, Serializable {

    public final int formId;
    public final String buttonId;
    public final String sessionKey;
    public final int requestCode;
    public final Map<String, Serializable> answers;

    public EFormResult(Builder builder) {
        this.formId = builder.formId;
        this.buttonId = builder.buttonId;
        this.sessionKey = builder.sessionKey;
        this.requestCode = builder.requestCode;
        this.answers = builder.answers == null ? new HashMap<>() : new HashMap<>(builder.answers);
    }

    @Override
    public int getMethod() {
        return requestCode;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (formId != 0) {
            params.put("form_id", String.valueOf(formId));
        }
        if (buttonId != null) {
            params.put("button_id", buttonId);
        }
        if (sessionKey != null) {
            params.put("session_key", sessionKey);
        }
        for (Map.Entry<String, Serializable> answer : answers.entrySet()) {
            if (answer.getKey() != null && answer.getValue() != null) {
                params.put(answer.getKey(), toText(answer.getValue()));
            }
        }
        return params;
    }

    /** An answer as sent: dates as yyyy-MM-dd, images Base64, anything else as its text. */
    private static String toText(Object value) {
        if (value instanceof OptionalValue) {
            OptionalValue<?> ref = (OptionalValue<?>) value;
            value = ref.isClosed() ? null : ref.get();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Calendar) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(((Calendar) value).getTime());
        }
        return value == null ? "" : value.toString();
    }

    /** Collects the parts of a result; an empty builder gives a result with no parameters. */
    public static class Builder {
        public int formId;
        public String buttonId;
        public String sessionKey;
        public int requestCode = Integer.MIN_VALUE;
        public Map<String, Serializable> answers = new HashMap<>();

        public EFormResult build() {
            return new EFormResult(this);
        }
    }

    /** The same builder under the name the call manager uses. */
    public static class EFormResultBuilder extends Builder {
    }
}
