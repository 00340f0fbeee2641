package core.app.domain.model.method;

import java.io.Serializable;

import app.bank.client.model.identity.AccountId;

/**
 * The id of a business payment method (e.g. "ACH", "Wire"), by which the originating ids of a
 * method are looked up.
 */
public final class MethodId implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String code;

    public MethodId(String code) {
        this.code = code;
    }

    /** The method id of an AccountId-typed id, or null for none. */
    public static MethodId of(AccountId id) {
        return id == null ? null : new MethodId(id.code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MethodId && (code == null ? ((MethodId) o).code == null : code.equals(((MethodId) o).code));
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
