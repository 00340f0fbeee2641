// Stand-in for the bank's servers: one posted service call (its flat string parameters, the bank, the caller's session).
package bank;

import java.math.BigDecimal;
import java.util.Map;

public final class Call {
    public final String service;
    /** The request body: one flat object, every value a string or null (nested data is JSON text). */
    public final Map<String, String> params;
    public final Bank bank;
    /** The caller's live session; set before a handler that needs one runs. */
    public Bank.Session session;

    public Call(String service, Map<String, String> params, Bank bank) {
        this.service = service;
        this.params = params;
        this.bank = bank;
    }

    /** The value, or null when it is missing, null or empty. */
    public String get(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    public String require(String key) {
        String v = get(key);
        if (v == null) {
            throw new Refusal("Missing " + key + ".");
        }
        return v;
    }

    public BigDecimal amount(String key) {
        String v = get(key);
        if (v == null) {
            return null;
        }
        try {
            return new BigDecimal(v.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid amount: " + v);
        }
    }

    public User user() {
        return session == null ? null : bank.user(session.uid);
    }

    /** An account of the session's user, or a refusal. */
    public Account ownAccount(String number) {
        Account a = bank.account(number);
        if (a == null || session == null || !session.uid.equals(a.owner)) {
            throw new Refusal("The account was not found.");
        }
        return a;
    }

    /** The live session of the device ("did") for which a bank's web page posts, or null. */
    public Bank.Session deviceSession() {
        for (Bank.Session s : bank.sessions.values()) {
            if (s.did != null && s.did.equals(get("did")) && bank.liveSession(s.id) != null) {
                return s;
            }
        }
        return null;
    }

    /** Thrown by a handler to answer code 201 with this message. */
    public static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Refusal(String message) {
            super(message);
        }
    }
}
