package app.idling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Reads the stored SmartText session token that lets the app resume a session without a login.
 */
public class SessionChecker {

    /** Preference key of the stored SmartText token. */
    public static final String TOKEN_KEY = "smart_text_token";

    public final SharedPreferences preferences;

    public SessionChecker(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored token, or null. */
    public String getToken() {
        return preferences.getString(TOKEN_KEY, null);
    }

    /** Keeps the token automatic login was given, or forgets it (null). */
    public void setToken(String token) {
        preferences.edit().putString(TOKEN_KEY, token).apply();
    }

    public String getStoredSession() {
        return getToken();
    }

    public String getSessionData() {
        return getToken();
    }

    public boolean hasStoredSession() {
        return getToken() != null;
    }

    public boolean isActive() {
        return hasStoredSession();
    }

    public boolean isSessionActive() {
        return hasStoredSession();
    }

    public boolean isSessionValid() {
        return hasStoredSession();
    }

    /** Whether automatic (SmartText) login is offered: it rests on background sync. */
    public boolean isEnabled() {
        return ResourceResolver.instance.getBooleanOr(R.string.alias_is_background_sync_enabled, false);
    }
}
