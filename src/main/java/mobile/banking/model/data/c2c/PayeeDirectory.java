package mobile.banking.model.data.c2c;

import app.bank.client.model.identity.AccountId;
import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer-to-customer data: payees, payments and the account types a payee may have.
 */
public class PayeeDirectory implements Serializable {

    /**
     * A list and whether it must be loaded (again) from the server.
     */
    public static class Section<T> implements Serializable {
        public List<T> items = new ArrayList<>();
        public boolean loadOnDemand = true;
    }

    public final Section<PayeeInfo> payees = new Section<>();
    public final Section<Payment> payments = new Section<>();
    public final List<AccountInfo> accounts = new ArrayList<>();

    public List<AccountInfo> getAccounts() {
        return accounts;
    }

    /** The payee with that id, or null. */
    public PayeeInfo findPayee(AccountId id) {
        for (PayeeInfo payee : payees.items) {
            if (id.equals(payee.getId())) {
                return payee;
            }
        }
        return null;
    }
}
