/*
 * Plain holder for an account that payments can originate from, with flags for whether ACH and
 * wire payments may use it; PaymentData fills it from the options JSON.
 */
package payments.model;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

public class OriginatingAccount implements Named {
    public AccountId id;
    public String name;
    public boolean achUseEnabled;
    public boolean wireUseEnabled;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!OriginatingAccount.class.isAssignableFrom(obj.getClass())) return false;
        return name.equals(((OriginatingAccount) obj).name) && id.equals(((OriginatingAccount) obj).id);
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
