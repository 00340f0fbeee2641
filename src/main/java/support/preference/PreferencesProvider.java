/*
 * Hands out the default shared preferences of the given context, the same file for every caller in
 * the app's package.
 */
package support.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's shared preferences.
 */
public final class PreferencesProvider {

    private PreferencesProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
