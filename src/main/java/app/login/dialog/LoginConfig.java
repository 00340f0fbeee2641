/*
 * Reads login-field settings from ResourceResolver and the last login method from the default
 * SharedPreferences. getInstance builds a new instance from the global resolver and application on
 * every call, so nothing is cached. The last four methods only delegate to the earlier ones.
 */
package app.login.dialog;

import android.content.Context;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.preference.PreferenceManager;

import app.resources.ResourceResolver;

//class mostly isolating logic away from dialog fragments

public final class LoginConfig {

  public static LoginConfig getInstance() {
    return new LoginConfig(ResourceResolver.instance, App.sharedInstance);
  }

  public final ResourceResolver settings;
  public final Context context;

  public LoginConfig(ResourceResolver settings, Context context) {
    this.settings = settings;
    this.context = context;
  }

  public int getLastLoginMethod() {
    // Returns 0 when no method was ever stored; callers treat 1 as PIN.
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.preference_key_last_login_method_used), 0);
  }

  public boolean isBottomLineEnabled() {
    return settings.getBooleanOr(R.string.alias_is_bottomline, false) ||
        settings.getBooleanOr(R.string.alias_is_retail_plus_enabled, false);
  }

  public boolean isRetailEnabled() {
    // True only when both the retail flag and isBottomLineEnabled hold, so retail implies bottom
    // line.
    return settings.getBooleanOr(R.string.alias_is_retail, false) &&
            isBottomLineEnabled();
  }

  public boolean usesFourLoginFields() {
    // A missing setting yields -1, which falls to the default case and throws AssertionError; 2
    // and 3 give false, and 4 gives true.
    final int fieldCount = settings.getIntegerOr(R.string.alias_numberofloginfields, -1);
    switch (fieldCount) {
      case 2: return false;
      case 3: return false;
      case 4: return true;
      default: throw new AssertionError("invalid value -- " + fieldCount + " -- for number of login fields. must be in range [2,4]");
    }
  }

  /** The same as {@link #isBottomLineEnabled}. */
  public boolean isExtraUsernameEnabled() {
    return isBottomLineEnabled();
  }

  /** The same as {@link #usesFourLoginFields}. */
  public boolean isExtraPasswordEnabled() {
    return usesFourLoginFields();
  }

  /** The same as {@link #isRetailEnabled}. */
  public boolean isDualLoginEnabled() {
    return isRetailEnabled();
  }

  /** The same as {@link #getLastLoginMethod}. */
  public int getLoginMethod() {
    return getLastLoginMethod();
  }
}
