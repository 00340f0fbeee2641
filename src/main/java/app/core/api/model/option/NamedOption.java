package app.core.api.model.option;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;

import java.io.Serializable;

/**
 * An option of a server list: its id and the label shown for it.
 */
public class NamedOption implements Named, Serializable {

    public String id;
    public String label;

    @Override
    public AccountId getId() {
        return new AccountId(id);
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
