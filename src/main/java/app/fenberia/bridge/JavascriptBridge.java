package app.fenberia.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dortevik.App;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;

import app.navigation.BaseActivity;
import app.crash.CrashReporter;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge exposed to JavaScript in a web view; forwards JSON events
 * from the page back to the hosting activity.
 */

public class JavascriptBridge {
	/**
	 * Holds context from receiving activity
	 */
	public final Context context;

	/**
	 * Initializes a newly created bridge with context to the activity that instantiated it.
	 *
	 * @param ctx context to activity containing the webview for callback
	 */
	public JavascriptBridge(final Context ctx) {
		// The context must be a FenbeRiaCreatePayee. Each callback casts it, so any other
		// context throws on the first event.
		context = ctx;
	}

	/**
	 * Handles the addPayee JSON response event from the page
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void addPayeeResponse(final String addPayeeResponseJson) {
		try {
			// These methods are invoked from the WebView's background thread, not the UI thread.
			final JSONObject addPayeeResponseJsonObject = new JSONObject(addPayeeResponseJson);
			((FenbeRiaCreatePayee) context).handleAddPayeeResult(addPayeeResponseJsonObject);
		} catch (final JSONException e) {
			// Malformed JSON is only reported; the screen stays open.
			CrashReporter.report(e, Collections.singletonMap("Exception addPayeeResponse ", JavascriptBridge.class.getCanonicalName()));
		}
	}

	/**
	 * Handles the addPayee JSON response event from the page for batch addition
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void addBatchResponse(final String addBatchResponseJson) {
		try {
			// Batch responses go to the same handler as single payee responses.
			final JSONObject addBatchResponseJsonObject = new JSONObject(addBatchResponseJson);
			((FenbeRiaCreatePayee) context).handleAddPayeeResult(addBatchResponseJsonObject);
		} catch (final JSONException e) {
			CrashReporter.report(e, Collections.singletonMap("Exception addBatchResponse ", JavascriptBridge.class.getCanonicalName()));
		}
	}

	/**
	 * Handles the close screen event from the page; if its JSON cannot be parsed, the activity is finished
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void closeScreen(final String closeScreenResponseJson) {
		try {
			// Valid JSON here also goes to the add-payee handler. Only a parse failure sets the
			// closed flag and finishes the activity.
			final JSONObject closeScreenResponseJsonObject = new JSONObject(closeScreenResponseJson);
			((FenbeRiaCreatePayee) context).handleAddPayeeResult(closeScreenResponseJsonObject);
		} catch (final JSONException e) {
			CrashReporter.report(e, Collections.singletonMap("Exception closeScreen ", JavascriptBridge.class.getCanonicalName()));
			final BaseActivity activity = (FenbeRiaCreatePayee) context;
			// The flag is set before finish is called.
			App.sharedInstance.appConfig.sessions.stale = true;
			activity.finish();
		}
	}
}
