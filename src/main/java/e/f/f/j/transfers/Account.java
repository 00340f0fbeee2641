/*
 * Account record that serves as an AccountSummary. The internal id, name, number and primary
 * balance map straight onto its fields.
 */
package e.f.f.j.transfers;

import e.f.f.j.account.AccountSummary;

import java.io.Serializable;
import java.math.BigDecimal;

public class Account implements AccountSummary, Serializable {
    public String id;
    public String name;
    public boolean primary;
    public String accountNumber;
    public String accountType;
    public BigDecimal balance;

    @Override
    public String getInternalId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * This account type has no branch code, so this always returns null.
     */
    @Override
    public String getBranchCode() {
        return null;
    }

    @Override
    public BigDecimal getPrimaryBalance() {
        return balance;
    }

    /**
     * Only a primary balance exists; asking for a secondary one always throws
     * UnsupportedOperationException.
     */
    @Override
    public BigDecimal getSecondaryBalance() {
        throw new UnsupportedOperationException();
    }
}
