/*
 * Stores and reads camera settings as strings and booleans in one of two private SharedPreferences
 * files, chosen once in the constructor from the camera type. Writes commit synchronously and
 * report success as a boolean. Reads fall back to an empty string or false, so callers cannot tell
 * a missing key from a stored default.
 */
package mibi.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraPrefs {
    /**
     * Name of the SharedPreferences file that every get and put uses; it is public, so reassigning
     * it sends later calls to another file.
     */
    public String prefsName;

    public CameraPrefs(int cameraType) {
        // Any value other than 1 selects the back camera file.
        prefsName = (cameraType == 1) ? // 1 selects the front camera settings
                                        "MiSnapSettingsFrontCamera" : "MiSnapSettingsBackCamera";
    }

    /**
     * Returns false without touching storage when context or key is null; otherwise returns the
     * result of commit, which writes before returning.
     */
    public boolean putString(Context context, String key, String value) {
        if (context == null || key == null) {
            return false;
        }

        boolean result = false;

        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                                                                     Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value);
                result = editor.commit();
            }
        }

        return result;
    }

    /**
     * Same flow as putString; false means the guard failed, no editor was obtained or commit
     * failed.
     */
    public boolean putBoolean(Context context, String key, boolean value) {
        if (context == null || key == null) {
            return false;
        }

        boolean result = false;

        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                                                                     Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                result = editor.commit();
            }
        }

        return result;
    }

    /**
     * Yields "" when context is null, the file cannot be opened or the key is absent.
     */
    public String getString(Context context, String key) {
        String result = "";

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(prefsName,
                                                                         Context.MODE_PRIVATE);
            if (preferences != null) {
                result = preferences.getString(key, "");
            }
        }

        return result;
    }

    public boolean getBoolean(Context context, String key) {
        boolean result = false;

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(prefsName,
                                                                         Context.MODE_PRIVATE);
            if (preferences != null) {
                result = preferences.getBoolean(key, false);
            }
        }

        return result;
    }
}
