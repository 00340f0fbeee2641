package e.f.b.x.g;

import java.io.Serializable;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;

/**
 * A way the security code can be delivered (text, email, voice or a hard token) and the targets
 * (numbers, addresses) the user may choose for it.
 */
public class MethodOption implements Named, Serializable {

    /** The delivery method; id is the server's method type. */
    public static class Method implements Serializable {
        public final String id;

        public Method(String id) {
            this.id = id;
        }
    }

    public final Method method;
    public final List<String> options;
    public final String label;

    public MethodOption(String type, List<String> options, String label) {
        this.method = new Method(type);
        this.options = options;
        this.label = label;
    }

    @Override
    public AccountId getId() {
        return new AccountId(method.id);
    }

    @Override
    public String getName() {
        return label;
    }
}
