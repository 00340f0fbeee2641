/*
 * Fills the extras of each sami call response according to its status code, so the listener can
 * read ready-made values from the bundle. CallManagerFragment applies it through map on the main
 * thread after the call has run on the io scheduler, before CallSubscriber sees the response. Code
 * 200 parses the body into a StatusInfo, codes 202, 211 and 203 copy request params into extras,
 * and every other code gets a message in EXTRA_TEXT. The response is changed in place and the same
 * object is returned.
 */
package app.sami.calls;

import android.content.Intent;
import android.os.Bundle;

import app.data.AppData;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.data.json.JsonMapper;
import app.eform.dialog.EFormDialogFragment;
import app.resources.ResourceResolver;
import app.shortcut.StatusInfo;

import rx.functions.Func1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for sami calls that fills the response extras according to the response code.
 */
public class ResponseMapper<T extends ApiResponse2> implements Func1<T, T> {

    @Override
    public T call(T argument) {
        ApiResponse2 response = (ApiResponse2) argument;

        // Get the extras and init to proper message
        final Bundle extras = response.getExtras();
        final String message;

        // Only 200, 202, 211 and 203 get special handling; every other code, such as 201, falls to
        // the default branch and is treated as an error message.
        switch (response.code) {
            case 200:
                message = response.getBody();
                StatusInfo info = new StatusInfo();
                JSONObject data = null;

                try {
                    // Any exception is caught here, so a body that is not a JSON object leaves
                    // data null and the StatusInfo keeps its defaults.
                    data = new JSONObject(message);
                } catch (Exception ig) {
                    // The body is not valid JSON; the info keeps its defaults
                }

                // Try get Balance Refresh Data
                if (data != null) {
                    // Each key is read on its own, and a key with the wrong type resets only its
                    // own field. For example, {"account_refresh":"yes"} makes getBoolean throw, so
                    // selected becomes false while the other fields are still read.
                    if (data.has("account_refresh")) {
                        try {
                            info.selected = data.getBoolean("account_refresh");
                        } catch (Exception ig) {
                            info.selected = false;
                        }
                    }
                    if (data.has("refresh_account")) {
                        try {
                            info.title = data.getString("refresh_account");
                        } catch (Exception ig) {
                            info.title = null;
                        }
                    }
                    if (data.has("transaction_refresh")) {
                        try {
                            info.visible = data.getBoolean("transaction_refresh");
                        } catch (Exception ig) {
                            info.visible = false;
                        }
                    }
                    if (data.has("message_text")) {
                        try {
                            info.subtitle = data.getString("message_text");
                        } catch (Exception ig) {
                            info.subtitle = null;
                        }
                    }
                }

                // Add metadata
                extras.putSerializable("com.dortevik.intent.extra.SAMI_DATA", info);

                // Add body message
                if (response.includeBody && response.getBody() != null) {
                    // The body goes into EXTRA_TEXT only when includeBody is set, but the message
                    // key below is always written, even as null when message_text was absent.
                    extras.putString(Intent.EXTRA_TEXT, response.getBody());
                }
                extras.putString("com.dortevik.intent.extra.MESSAGE", info.subtitle);

                break;
            case 202:
                extras.putString("com.dortevik.extra.QUESTION_ID", response.params.get("question_id"));
                extras.putString("com.dortevik.extra.QUESTION", response.params.get("question"));
                extras.putString("com.dortevik.extra.ERROR_MESSAGE", response.params.get("error"));
                break;
            case 211:
                String uid = response.params.get("uid");
                extras.putString(Intent.EXTRA_TEXT, uid);
                break;
            case 203:

                try {
                    // When the body is not valid JSON, the form is left out, but the three params
                    // below are still copied.
                    extras.putSerializable(EFormDialogFragment.eformKeyExtra, JsonMapper.parseForm(new JSONObject(response.getBody())));
                } catch (JSONException je) {
                    // The form is left out when the body is not valid JSON
                }

                extras.putString("initial_params", response.params.get("initial_params"));
                extras.putString("target_url", response.params.get("target_url"));
                extras.putString(EFormDialogFragment.sessionKeyExtra, response.params.get("session"));
                break;
            default:
                // Try get the error message from response body, otherwise supply a default General Response
                String message1 = "";
                // A non-empty body is used as the message as it is; otherwise the GENERAL_1 text
                // is resolved.
                if (response.getBody() != null && !response.getBody().isEmpty())
                    message1 = response.getBody();
                else {
                    final AppData.Kind kind = AppData.Kind.GENERAL_1;
                    Integer integer = AppState.appData.intsByKey.get(kind);

                    final int resId = integer != null ? integer : -1;

                    // With a resource id, getText gets the stored text or the literal as its
                    // fallback; if it still returns null, the stored text and then the literal are
                    // tried.
                    if (resId != -1) {
                        message1 = AppState.appData.valsByKey.get(kind);
                        message1 = message1 != null ? message1 : "An Error Has Occurred";
                        message1 = ResourceResolver.instance.getText(resId, message1);
                        message1 = message1 != null ? message1 : AppState.appData.valsByKey.get(kind);
                        message1 = message1 != null ? message1 : "An Error Has Occurred";
                    }
                    else
                        message1 = AppState.appData.valsByKey.get(kind);
                        // This runs after either branch, so message1 is never null when it is put
                        // into EXTRA_TEXT.
                        message1 = message1 != null ? message1 : "An Error Has Occurred";
                }

                extras.putString(Intent.EXTRA_TEXT, message1);
        }

        return argument;
    }

}
