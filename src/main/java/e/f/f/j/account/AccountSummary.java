package e.f.f.j.account;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Read-only view of an account; implementations may return null for name, balances or branch code.
 */
public interface AccountSummary extends Serializable {
    String getAccountNumber();
    String getName();
    String getInternalId();
    BigDecimal getPrimaryBalance();
    BigDecimal getSecondaryBalance();
    String getBranchCode();

    /** Whether the account shows in account lists. */
    default boolean isVisible() {
        return true;
    }

    /** The account's balances by type; empty unless the account keeps them. */
    default AccountMap getAccountMap() {
        return new AccountMap();
    }
}
