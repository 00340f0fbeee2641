// Stand-in for the bank's servers: one reply in the envelope {"code": ..., "message": ..., other top-level keys}.
package bank;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final String code;
    public final JsonElement message;
    private final Map<String, JsonElement> top = new LinkedHashMap<>();

    public Reply(String code, Object message) {
        this.code = code;
        this.message = GSON.toJsonTree(message);
    }

    /** Code 200 with this payload (text, JsonObject/JsonArray or a plain value). */
    public static Reply ok(Object message) {
        return new Reply("200", message);
    }

    /** Code 201: a failure whose message the app shows. */
    public static Reply fail(String text) {
        return new Reply("201", text);
    }

    /** Adds a top-level key beside code and message (e.g. session, globaltc, question_id). */
    public Reply with(String key, Object value) {
        top.put(key, GSON.toJsonTree(value));
        return this;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("message", message);
        for (Map.Entry<String, JsonElement> e : top.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }
}
