/*
 * Value object built by LoginDialogFragment's login click from the visible field texts and the
 * fingerprint toggle; the trailing strings are null when fewer than four fields are visible.
 */
package app.login.entry;

public class LoginCredentials {

  public final String username;
  public final String password;
  public final String extraUsername;
  public final String extraPassword;
  public final boolean fingerprintEnabled;

  public LoginCredentials(
      String username,
      String password,
      String extraUsername,
      String extraPassword,
      boolean fingerprintEnabled) {
    this.username = username;
    this.password = password;
    this.extraUsername = extraUsername;
    this.extraPassword = extraPassword;
    this.fingerprintEnabled = fingerprintEnabled;
  }
}
