/*
 * Stores the chosen login type in the default shared preferences, under a key read from string
 * resources. The login-type getters all go through getCurrentLoginType, and the setters all go
 * through setLoginMethod, so the stored form is always the enum constant's name. getFingerprint
 * and getAutoLogin build a new helper on each call.
 */
package app.idling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dortevik.firstunited.R;

/**
 * Stores the login type the user chose.
 */
public class LoginTypeResolver {

    public final Context context;
    public final SharedPreferences preferences;
    /** The fingerprint settings the login type depends on. */
    public final FingerprintHelper prefs;

    public LoginTypeResolver(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = new FingerprintHelper(context);
    }

    public String getLoginTypeKey() {
        return context.getString(R.string.preference_key_login_type);
    }

    /** The stored type, PASSWORD when none is stored. */
    public LoginType getCurrentLoginType() {
        // The stored value is the enum name, not its display label. A stored string that matches
        // no constant makes valueOf throw IllegalArgumentException.
        return LoginType.fromString(preferences.getString(getLoginTypeKey(), LoginType.PASSWORD.name()));
    }

    public LoginType getLoginMethod() {
        return getCurrentLoginType();
    }

    public void setLoginMethod(LoginType type) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new type.
        preferences.edit().putString(getLoginTypeKey(), type.name()).apply();
    }

    public LoginType getLoginMode() {
        return getCurrentLoginType();
    }

    public void setLoginMode(LoginType type) {
        setLoginMethod(type);
    }

    public void setMode(LoginType type) {
        setLoginMethod(type);
    }

    public FingerprintHelper getFingerprint() {
        return new FingerprintHelper(context);
    }

    public SessionChecker getAutoLogin() {
        return new SessionChecker(context);
    }
}
