/*
 * Pair of an id and a display name for Named, like NamedEntry except that accountId is not final.
 * It starts as an AccountId of the id but may be replaced, after which getId need not match id.
 */
package app.schedule.entry;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

import java.io.Serializable;

public class NamedItem implements Serializable, Named {
    public final String id;
    public final String name;
    public AccountId accountId;

    public NamedItem(final String id, final String name) {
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
