/*
 * AccountSummary carrying only an account number and an internal id. Name, branch code and both
 * balances are always null, and the interface defaults supply visibility and an empty AccountMap.
 */
package e.f.f.j.account;

import java.math.BigDecimal;

public class EmptyAccountSummary implements AccountSummary {

    public String accountNumber;
    public String internalId;

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getName() {
        return null;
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
}
