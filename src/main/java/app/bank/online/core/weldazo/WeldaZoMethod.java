package app.bank.online.core.weldazo;

import java.io.Serializable;
import java.util.List;

/**
 * A way to receive a one-time code (e.g. "sms", "email", "voice", "hard_token") and its targets.
 */
public class WeldaZoMethod implements Serializable {

    public final String type;
    public List<String> options;

    public WeldaZoMethod(String type) {
        this.type = type;
    }
}
