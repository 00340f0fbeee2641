/*
 * Named payment method whose id is an AccountId wrapping a string such as "ACH", "ACH_BATCH" or
 * "Wire"; the string helpers read and replace that id.
 */
package payments.model;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

public class PaymentMethod implements Named {
    public AccountId id;
    public String name;

    public String getIdString() {
        // Null when no id has been set, so callers comparing strings must allow for it.
        return id == null ? null : id.value;
    }

    public void setIdString(String idString) {
        // Replaces the id with a new AccountId on each call.
        this.id = new AccountId(idString);
    }

    @Override
    public AccountId getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
