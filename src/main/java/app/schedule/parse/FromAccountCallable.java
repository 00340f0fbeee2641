/*
 * Reads from_account_formatted from one schedule JSON object when called, giving resolveAccount
 * its last lookup key and its fallback text.
 */
package app.schedule.parse;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FromAccountCallable implements Callable<String> {
    public final JSONObject json;

    public FromAccountCallable(final JSONObject json) {
        this.json = json;
    }

    @Override
    public String call() throws JSONException {
        // A missing or null key gives an empty string.
        return json.isNull("from_account_formatted") ? "" : json.getString
                ("from_account_formatted");
    }
}
