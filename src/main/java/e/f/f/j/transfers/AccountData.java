/*
 * Serializable container for transfers, accounts, payments, labels and recurrence options, with
 * linear lookups over these lists. Each find method returns the first match or null, and throws
 * NullPointerException if its list is null.
 */
package e.f.f.j.transfers;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;

import java.io.Serializable;
import java.util.List;

public class AccountData implements Serializable {

    public Settings2 settings;

    public List<Transfer> transfers;
    public List<Account> accounts;
    public List<Payment> payments;
    public List<NavigationPolicy.TerminationType> terminationTypes;
    public List<Frequency> recurrences;

    public Account findAccount(String accountId) {
        for (Account account : accounts) {
            if (account.id.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Matches on the transfer's payee name, not on a separate id, so the first transfer with that
     * payee name is returned.
     */
    public Transfer findTransfer(String transferId) {
        for (Transfer transfer : transfers) {
            if (transfer.payeeName.equals(transferId)) {
                return transfer;
            }
        }
        return null;
    }

    public Payment findPayment(String paymentId) {
        for (Payment payment : payments) {
            if (payment.id.equals(paymentId)) {
                return payment;
            }
        }
        return null;
    }

    public List<Label> categories;

    public List<Label> tags;

    /**
     * Compares codes with equals on the stored label, so a label whose code is null throws
     * NullPointerException.
     */
    public Label findTag(String tagCode) {
        for (Label label : tags) {
            if (label.code.equals(tagCode)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Returns the first account flagged primary. If none is flagged it falls back to the first
     * account, and with an empty list get(0) throws IndexOutOfBoundsException.
     */
    public Account getPrimaryAccount() {
        for (Account account : accounts) {
            if (account.primary) {
                return account;
            }
        }
        return accounts.get(0);
    }
}
