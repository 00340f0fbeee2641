/*
 * An iPay funding account exposed through the AccountSummary getters. It has no balances or branch
 * code, so those getters return null, and toString joins the nickname and the formatted id.
 */
package app.core.api.model.billpay;

import java.math.BigDecimal;

import e.f.f.j.account.AccountSummary;

/** An iPay funding account (acctInfo of billpayments). */
public class Account implements AccountSummary {

    private static final long serialVersionUID = 1L;

    public String internalId;
    public String nickname;
    public String accountNumber;
    public String accountIdFormatted;

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getName() {
        return nickname;
    }

    @Override
    public String getInternalId() {
        return internalId;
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
        // A null part prints as "null", so a missing nickname with id "1234" gives "null 1234".
        return nickname + " " + accountIdFormatted;
    }
}
