package app.account;

import app.ui.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the status of a user's session. e.g. the PIN enabled flag, number of devices, etc
 */
public final class SessionStatus {

  /**
   * The number of devices.
   */
  public final int deviceCount;

  /**
   * Is there a PIN session enabled for this user.
   */
  public boolean pinSessionEnabledForUser;

  /**
   * Is there a PIN session enabled for this device.
   */
  public final boolean pinSessionEnabledForDevice;

  /**
   * Is smart text enabled.
   */
  public boolean smartTextSessionEnabled;

  /**
   * Is fingerprint login enabled.
   */
  public boolean fingerprintSessionEnabled;

  /**
   * Number of unread messages.
   */
  public int unreadMessages = 0;

  /**
   * User's first text-banking-enabled phone.
   */
  public String dorvoNorPhone1;

  /** User's second text-banking-enabled phone. */
  public String dorvoNorPhone2;

  /**
   * Last login date.
   */
  public String lastLoginDate;

  /**
   * Creates a new session status instance from the JSON response.
   *
   * @param response
   *     the JSON object that represents the status of the user's current session.
   * @throws JSONException
   *     if there is an error parsing the JSON.
   */
  public SessionStatus( JSONObject response ) throws JSONException {
    // These two values are read only here, so a missing key throws JSONException and no instance
    // is created.
    this.deviceCount = response.getInt( "devicecount" );
    this.pinSessionEnabledForDevice = response.getBoolean( "pinsessionenabledfordevice" );
    // The other fields are shared with applySettings, so a later response can refresh them without
    // rebuilding the object.
    applySettings( response );
  }

  /**
   * Parses new settings from the response.
   *
   * @param response
   *     the response to apply.
   * @throws JSONException
   *     if there was an error parsing the json.
   */
  public void applySettings( JSONObject response ) throws JSONException {
    // Each flag is only overwritten when its key is present and not null; otherwise the previous
    // value is kept.
    if ( !response.isNull( "pinsessionenabledforuser" ) ) {
      this.pinSessionEnabledForUser = response.getBoolean( "pinsessionenabledforuser" );
    }
    if ( !response.isNull( "smarttextsessionenabled" ) ) {
      this.smartTextSessionEnabled = response.getBoolean( "smarttextsessionenabled" );
    }
    if ( !response.isNull( "fingerprintsessionenabled" ) ) {
      this.fingerprintSessionEnabled = response.getBoolean( "fingerprintsessionenabled" );
    }
    // Unlike the flags, a missing or unparseable unread count resets the value to 0.
    this.unreadMessages = response.optInt( "unreadmessages" );
    this.dorvoNorPhone1 = UiHelper.optStringOrNull( response, "dorvonor_phone1" );
    this.dorvoNorPhone2 = UiHelper.optStringOrNull( response, "dorvonor_phone2" );
    this.lastLoginDate = UiHelper.optStringOrNull( response, "lastlogindate4display" );
  }

  /** Whether this device may use a PIN session. */
  public boolean isPinSessionSupported() {
    return pinSessionEnabledForDevice;
  }

  /** Records whether the user turned PIN login on. */
  public void setPinLoginEnabled( boolean enabled ) {
    this.pinSessionEnabledForUser = enabled;
  }

  public String getDorvoNorPhone1() {
    return dorvoNorPhone1;
  }

  public String getDorvoNorPhone2() {
    return dorvoNorPhone2;
  }
}
