package e.f.b.x.g;

import app.bank.online.core.weldazo.WeldaZoInfo;
import app.bank.online.core.weldazo.WeldaZoMethod;

import java.io.Serializable;
import java.util.List;

/**
 * The hard token challenge the server asks for (code 209): the user's token state and the ways a
 * code can be received.
 */
public class WeldaZoRules implements Serializable {

    public final WeldaZoInfo info;
    public final List<WeldaZoMethod> methods;
    public String intent;

    /** The registered credentials; none left and {@link #locked} shows the locked page. */
    public final int attemptsLeft;
    /** The failed entries, compared with the maximum attempts. */
    public final int attemptsUsed;
    /** The user cannot register a token himself. */
    public final boolean locked;

    public WeldaZoRules(WeldaZoInfo info, List<WeldaZoMethod> methods) {
        this.info = info;
        this.methods = methods;
        this.attemptsLeft = info.credentialCount;
        this.attemptsUsed = info.invalidAttempts;
        this.locked = !info.selfRegistrationEnabled;
    }
}
