package app.core.api.model.billpay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;

/** An iPay payment frequency (frequencyOptions), e.g. "Once" or "Monthly", with its parameters. */
public class Frequency implements Serializable, Named {

    private static final long serialVersionUID = 1L;

    /** The service's id of the frequency, e.g. "Once". */
    public String code;
    public String label;
    public List<BillPayIpayFrequency> options = new ArrayList<>();

    @Override
    public AccountId getId() {
        return code == null ? null : new AccountId(code);
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The same frequency by its id: a payment's (billpaymentFrequency) is selected among the form's frequencyOptions. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Frequency && Objects.equals(code, ((Frequency) other).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
