/*
 * A named account type whose identity is its id alone: equals and hashCode both ignore the name.
 */
package mobile.banking.model.data.c2c;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;

/**
 * A type of account a C2C payee can hold, such as checking or savings.
 */
public class AccountInfo implements Named {

    public final AccountId id;
    public final String name;

    public AccountInfo(AccountId id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public AccountId getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Two entries with the same id but the names "Checking" and "Chk" are equal; two entries
        // with null ids also match.
        return other instanceof AccountInfo && (id == null ? ((AccountInfo) other).id == null : id.equals(((AccountInfo) other).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
