/*
 * Passcode listener for LoginActivity: each entered passcode hides the keyboard and then starts a
 * session request carrying that passcode through the activity's call manager.
 */
package app.login.entry;

import com.dortevik.app.login.login.LoginActivity;
import com.mhk.android.passcodeview.PasscodeView;

import app.requests.CreateSessionWithPinRequest;

public final class PasscodeEntryHandler implements PasscodeView.PasscodeEntryListener {

  private final LoginActivity activity;

  public PasscodeEntryHandler(LoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onPasscodeEntered(String passcode) {
    activity.hideKeyboard();
    activity.callManager.performRequest(false, new CreateSessionWithPinRequest(passcode), false);
  }
}
