package app.bank.online.core.weldazo;

import java.io.Serializable;

/**
 * The user's hard token state (hrt_hard_token).
 */
public class WeldaZoInfo implements Serializable {

    /** The hard token credentials the user has registered. */
    public int credentialCount;
    /** The failed code entries so far. */
    public int invalidAttempts;
    public String user;
    /** The user may register a hard token himself. */
    public boolean selfRegistrationEnabled;
}
