package app.core.ui.hardtoken.model;

import java.io.Serializable;

/**
 * What the user typed to register or sync a hard token: its serial (credential id) and two
 * consecutive codes it showed.
 */
public class HardTokenInfo implements Serializable {
    public final String serial;
    public final String model;
    public final String pin;

    public HardTokenInfo(String serial, String model, String pin) {
        this.serial = serial;
        this.model = model;
        this.pin = pin;
    }
}
