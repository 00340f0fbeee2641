/*
 * Receives a JSON string from JavaScript running in a web view and parses it. It hands the parsed
 * object to the hosting account-creation activity. If parsing fails, the error goes to the crash
 * reporter and is then rethrown as an unchecked exception.
 */
package app.a2a.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;

import app.crash.CrashReporter;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountJsBridge {

    public final Context context;

    public AddAccountJsBridge(Context context) {
        this.context = context;
    }

    /**
     * Callable from page JavaScript. The context must be the AccountToAccountCreateExternalAccount
     * activity, or the cast below throws ClassCastException.
     */
    @JavascriptInterface
    public void addAccountResponse(String jsonResponse) {
        try {
            JSONObject response = new JSONObject(jsonResponse);
            ((AccountToAccountCreateExternalAccount) context).handleAddAccountResult(response);
        } catch (JSONException exception) {
            CrashReporter.report(exception, Collections.singletonMap("Exception addAccountResponse ", AddAccountJsBridge.class.getCanonicalName()));
            throw new RuntimeException(exception);
        }
    }
}
