/*
 * Selects whether LoginDialogFragment shows the text fields or the passcode view.
 */
package app.login.entry;

public enum CredentialEntryType {
  PASSWORD,
  PIN
}
