/*
 * Builds a non-cancelable login dialog from the dialog_login layout that shows only the standard
 * text fields and hides the layout's PIN input and its own two buttons. Which extra fields appear
 * depends on LoginConfig and on the last login method stored in preferences. Saved usernames are
 * prefilled and one field gets focus. Once the dialog is shown, the positive button checks that
 * the required fields are non-empty, passes all four strings to the target fragment through
 * CredentialsListener, and then dismisses. The target fragment must implement CredentialsListener,
 * because the click handler casts it.
 */
package app.login.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;

import androidx.fragment.app.FragmentActivity;

import app.navigation.AppDialogFragment;
import app.resources.ResourceResolver;

/**
 * A DialogFragment which asks for the login credentials and hands them to its target fragment.
 */
public class FingerprintLoginDialog extends AppDialogFragment {

  public static final String TAG = FingerprintLoginDialog.class.getCanonicalName();

  /**
   * Set on every onCreateDialog call and null until the first one runs; on submit the username is
   * read through getObscuredText rather than getText.
   */
  public PartiallyObscuredTextView usernameView;
  public EditText passwordField;
  public EditText extraUsernameField;
  public EditText extraPasswordField;

  /**
   * Recomputed from LoginConfig.isRetailEnabled on each onCreateDialog, so it can only be true
   * when the bottom-line setting is also on.
   */
  public boolean fingerprintEnabled;

  /**
   * Callback interface for the target fragment receiving the entered credentials.
   */
  public interface CredentialsListener {

    /**
     * Called once for each valid tap. The extra values are the fields' text even when those fields
     * are hidden, so a prefilled saved extra username can reach the listener.
     */
    void submit(String username, String password, String extraUsername, String extraPassword);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    fingerprintEnabled = LoginConfig.getInstance().isRetailEnabled();

    final FragmentActivity activity = getActivity();
    final Fragment targetFragment = getTargetFragment();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_usermsgtitleloginrequired_fingerprint_txt));

    final View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null);
    final LinearLayout standardLogin = rootView.findViewById(R.id.std_input);
    usernameView = standardLogin.findViewById(R.id.txt_username);
    passwordField = standardLogin.findViewById(R.id.txt_password);
    extraUsernameField = standardLogin.findViewById(R.id.txt_username_ex);
    extraPasswordField = standardLogin.findViewById(R.id.txt_password_ex);

    usernameView.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_username_txt));
    passwordField.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_password_txt));
    extraUsernameField.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_extrausernamefield_txt));
    extraPasswordField.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_extrapasswordfield_txt));

    final LinearLayout pinInput = rootView.findViewById(R.id.pin_input);
    final MaterialButton standardLoginButton = rootView.findViewById(R.id.b_submit);
    final MaterialButton fingerprintButton = rootView.findViewById(R.id.b_revert);
    // Only the AlertDialog's own positive button submits, so the layout's submit and revert
    // buttons stay hidden.
    pinInput.setVisibility(View.GONE);
    standardLoginButton.setVisibility(View.GONE);
    fingerprintButton.setVisibility(View.GONE);

    standardLogin.setVisibility(View.VISIBLE);

    final LoginConfig loginConfig = LoginConfig.getInstance();
    // login method 1 is the PIN login
    final boolean showingPinInput = loginConfig.getLastLoginMethod() == 1;

    // Both branches set the visibility of both extra fields. Because isRetailEnabled implies
    // isBottomLineEnabled, reaching the else branch with fingerprintEnabled true (and so last
    // method 1) always shows the extra username. usesFourLoginFields is consulted only here and
    // throws AssertionError if the configured field count is outside 2 to 4.
    if (fingerprintEnabled && !showingPinInput) {
      extraUsernameField.setVisibility(View.GONE);
      extraPasswordField.setVisibility(View.GONE);
    } else {

      final boolean areBottomLineFieldsEnabled = loginConfig.isBottomLineEnabled();
      final boolean areAllFieldsEnabled = loginConfig.usesFourLoginFields();

      extraUsernameField.setVisibility(areBottomLineFieldsEnabled ? View.VISIBLE : View.GONE);
      extraPasswordField.setVisibility(areAllFieldsEnabled ? View.VISIBLE : View.GONE);
    }

    final App app = App.sharedInstance;

    // prefill the saved usernames
    if (app.isSaveUsernameChecked() || app.isSaveBusinessUsernameChecked()) {

      // Fingerprint mode with PIN as the last method prefills the business usernames. Every other
      // case uses the regular ones, masked through setObscuredText when the mask setting is on.
      if (fingerprintEnabled && showingPinInput) {
        if (ResourceResolver.instance.getBoolean(R.string.alias_maskusernameenabled)) {
          usernameView.setObscuredText(App.sharedInstance.getBusinessUsername());
        } else {
          usernameView.setText(App.sharedInstance.getBusinessUsername());
        }
        extraUsernameField.setText(app.getExBusinessUsername());
      } else {
        if (ResourceResolver.instance.getBoolean(R.string.alias_maskusernameenabled)) {
          usernameView.setObscuredText(App.sharedInstance.getUsername());
        } else {
          usernameView.setText(App.sharedInstance.getUsername());
        }
        extraUsernameField.setText(app.getExUsername());
      }
    }

    // Sets the password edit text ready for input
    final boolean isBusinessLogin = (fingerprintEnabled && showingPinInput && App.sharedInstance.isSaveBusinessUsernameChecked()) || (!showingPinInput && App.sharedInstance.isSaveUsernameChecked());
    final EditText focusedEditText;

    // When isBusinessLogin holds, focus goes to the last password field shown; otherwise it goes
    // to the first username field shown. Example: last method 0 with save username checked makes
    // isBusinessLogin true and focuses passwordField, or extraPasswordField if that is visible.
    if (isBusinessLogin) {
      focusedEditText = (extraPasswordField.getVisibility() == View.VISIBLE) ? extraPasswordField : passwordField;
    } else {
      focusedEditText = (extraUsernameField.getVisibility() == View.VISIBLE) ? extraUsernameField : usernameView;
    }
    focusedEditText.requestFocus();

    // use the inflated layout as the dialog's content
    builder.setView(rootView);

    // add a button to our dialog and set its text
    builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_usermsgbuttonlogin_fingerprint_txt), null);

    // Back presses and outside taps cannot close the dialog, so it closes only after a successful
    // submit.
    builder.setCancelable(false);

    final AlertDialog alertDialog = builder.create();
    // The listener is set after the dialog shows, because getButton has no button before that.
    // Setting it replaces AlertDialog's default dismiss-on-click, so a tap with an empty required
    // field leaves the dialog open.
    alertDialog.setOnShowListener(shownDialog -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      final String username = usernameView.getObscuredText().toString();
      final String password = passwordField.getText().toString();
      final String extraUsername = extraUsernameField.getText().toString();
      final String extraPassword = extraPasswordField.getText().toString();

      // No field can be empty
      if (username.length() <= 0) { return; }
      if (password.length() <= 0) { return; }
      // Extra fields are checked only when they are not GONE, so hidden ones may be empty.
      if (extraUsernameField.getVisibility() != View.GONE && extraUsername.length() <= 0) { return; }
      if (extraPasswordField.getVisibility() != View.GONE && extraPassword.length() <= 0) { return; }

      ((CredentialsListener) targetFragment).submit(username, password, extraUsername, extraPassword);
      alertDialog.dismiss();
    }));

    return alertDialog;
  }
}
