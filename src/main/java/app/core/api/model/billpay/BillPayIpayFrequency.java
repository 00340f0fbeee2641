package app.core.api.model.billpay;

import java.io.Serializable;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a frequency (frequencyOptionParams), e.g. "Day of month" with its choices. The
 * parameter "boa" is the delivery day.
 */
public class BillPayIpayFrequency implements Serializable, Named {

    private static final long serialVersionUID = 1L;

    public String id;
    public String label;
    public List<BillPayIpayDeliveryDay> options = new ArrayList<>();

    /** A copy of this parameter offering only the given choices. */
    public BillPayIpayFrequency copy(List<BillPayIpayDeliveryDay> choices) {
        BillPayIpayFrequency copy = new BillPayIpayFrequency();
        copy.id = id;
        copy.label = label;
        copy.options = choices;
        return copy;
    }

    @Override
    public AccountId getId() {
        return id == null ? null : new AccountId(id);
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
