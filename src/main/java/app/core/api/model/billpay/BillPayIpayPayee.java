/*
 * An iPay payee exposed through the AccountSummary getters. The shown name prefers the nickname,
 * the internal id is the formatted account id, and the balances and branch code are always null.
 */
package app.core.api.model.billpay;

import java.math.BigDecimal;

import e.f.f.j.account.AccountSummary;

/** An iPay payee (payeeInfo of billpayments); it fills the account-style spinners. */
public class BillPayIpayPayee implements AccountSummary {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String nickname;
    public String accountNumber;
    public String accountIdFormatted;
    public String paymentMethod;

    public String getId() {
        return id;
    }

    /** The nickname when the payee has one, else its name. */
    @Override
    public String getName() {
        // An empty nickname counts as missing: nickname "" with name "Water" gives "Water".
        return nickname != null && !nickname.isEmpty() ? nickname : name;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getInternalId() {
        // This is the formatted account id, not the payee id, which getId gives.
        return accountIdFormatted;
    }

    @Override
    public BigDecimal getPrimaryBalance() {
        return null;
    }

    @Override
    public BigDecimal getSecondaryBalance() {
        return null;
    }

    @Override
    public String getBranchCode() {
        return null;
    }

    @Override
    public String toString() {
        // Matches getName, including its fallback to name when the nickname is null or empty.
        return getName();
    }
}
