package app.data.telvilia;

import java.io.Serializable;

/**
 * The user's TelviLia (Buzz Points) loyalty status from the last loyalty login.
 */
public class TelviLiaStatus implements Serializable {

    public static final TelviLiaStatus instance = new TelviLiaStatus();

    /** "200" or "201" from the last loyalty login, null before one. */
    public String statusCode;
    /** The server's message for a failed loyalty login. */
    public String statusText;
    public boolean enrolled;
    public boolean verified;
    public String enrollMessage;
    public String pilotTagName;
    public String email;
    public int points;

    public static TelviLiaStatus getInstance() {
        return instance;
    }
}
