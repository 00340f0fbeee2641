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
}
