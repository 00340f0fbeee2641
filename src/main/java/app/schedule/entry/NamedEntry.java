/*
 * Immutable pair of an id and a display name that satisfies Named. It builds its AccountId from
 * the id once, at construction, and toString yields only the name, so printing an entry shows its
 * label.
 */
package app.schedule.entry;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

import java.io.Serializable;

public class NamedEntry implements Serializable, Named {
    public final String id;
    public final String name;
    public final AccountId accountId;

    public NamedEntry(final String id, final String name) {
        this.id = id;
        this.name = name;
        accountId = new AccountId(id);
    }

    @Override
    public AccountId getId() {
        return accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
