/*
 * Carries one account's number, name, bank code, balances and eligibility flag, and exposes them
 * as an AccountSummary whose primary and secondary balances are the first two elements of amounts.
 */
package app.loans.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AccountEntry implements e.f.f.j.account.AccountSummary {
  public String accountNumber;
  public String name;
  public ArrayList<BigDecimal> amounts;
  public String bankCode;

  public boolean eligible;

  @Override
  public boolean equals(Object o) {
    // Equality rests only on a non-null, matching account number, so an entry with a null number
    // equals nothing, not even itself.
    return o instanceof AccountEntry && ((AccountEntry) o).accountNumber != null
        && ((AccountEntry) o).accountNumber.equals(accountNumber);
  }

  @Override
  public String getAccountNumber() {
    return accountNumber;
  }

  @Override
  public String getBranchCode() {
    return null;
  }

  @Override
  public String getInternalId() {
    return bankCode;
  }

  @Override
  public BigDecimal getPrimaryBalance() {
    return amounts.get(0);
  }

  @Override
  public BigDecimal getSecondaryBalance() {
    return amounts.get(1);
  }

  @Override
  public String getName() {
    return name;
  }
}
