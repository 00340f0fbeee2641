package app.core.data.model.p2p;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;

/**
 * How a full P2P payee is reached. The label is set from the content when the P2P screen starts.
 */
public enum RecipientType implements Named {
    EMAIL,
    PHONE;

    public String label = name();

    @Override
    public AccountId getId() {
        return new AccountId(name());
    }

    @Override
    public String getName() {
        return label;
    }
}
