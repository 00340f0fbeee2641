package app.core.api.model.billpay;

import java.io.Serializable;

import e.f.f.j.billpay.Named;

import app.bank.client.model.identity.AccountId;

/** One choice of a frequency parameter, e.g. the day of the month a payment is delivered. */
public class BillPayIpayDeliveryDay implements Serializable, Named {

    private static final long serialVersionUID = 1L;

    public AccountId id;
    public String label;

    public AccountId getId() {
        return id;
    }

    public void setId(String id) {
        this.id = new AccountId(id);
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
