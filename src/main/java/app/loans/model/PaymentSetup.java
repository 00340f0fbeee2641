/*
 * Gathers payment setup state: accounts looked up by id and by name, account lists, one-time and
 * recurring bills, payment methods keyed by payment type name, and option flags. Its methods check
 * eligibility across a list of accounts, test for a flag, combine the bills and lazily fill the
 * type map. The nested enums name payment types, transfer eligibility outcomes and ways a
 * recurrence can end.
 */
package app.loans.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentSetup {

  public final List<PaymentConfig> listeners = new ArrayList<>();
  public HashMap<String, AccountEntry> accountsById;
  public HashMap<String, AccountEntry> accountsByName;
  public ArrayList<AccountEntry> accounts;
  public ArrayList<AccountEntry> otherAccounts;
  public List<ScheduledBill> recurringBills;
  public List<ScheduledBill> oneTimeBills;
  public HashMap<String, PaymentMethod> typeInfo;
  public ArrayList<String> flags;
  public boolean ready;

  /**
   * Returns true only when each account's eligible flag equals the given value, so an empty list
   * yields true.
   */
  public boolean allHaveFlag(ArrayList<AccountEntry> values, boolean eligible) {
    for (AccountEntry account : values) {
      if ((eligible && !account.eligible) || (!eligible && account.eligible)) {
        return false;
      }
    }
    return true;
  }

  public void addPaymentType(PaymentType paymentType, String label) {
    if (typeInfo == null) {
      typeInfo = new HashMap<>();
    }
    PaymentMethod pm = new PaymentMethod(paymentType, label);
    // Keyed by the enum constant's name, such as "escrow"; adding the same type again replaces the
    // earlier method.
    typeInfo.put(paymentType.toString(), pm);
  }

  /**
   * Whether or not the flags contain "next_occurrence".
   */
  public boolean isNextOccurrence() {
    return flags != null && !flags.isEmpty() && flags.contains("next_occurrence");
  }

  /**
   * Whether or not the flags contain "series".
   */
  public boolean isSeries() {
    return flags != null && !flags.isEmpty() && flags.contains("series");
  }

  public List<ScheduledBill> getAllBills() {
    List<ScheduledBill> result = new ArrayList<>();
    // One-time bills come first, then recurring ones; both lists must be non-null or addAll
    // throws.
    result.addAll(oneTimeBills);
    result.addAll(recurringBills);
    return result;
  }

  public enum PaymentType {
    regular, principal_only, escrow, percent_of_balance, minimum_payment, payoff_loan,
    bring_loan_current, dividend, pay_finance_charge, pay_only_over_limit_amount, flat, pay_to_zero,
    unsupported;

    public String label;
    public boolean enabled = true;
  }

  public enum TransferEligibility {
    TRANSFERS_UNSUPPORTED, INSUFFICIENT_ELIGIBLE_ACCOUNTS, LOAN_ACCOUNTS_ONLY,
    NON_LOAN_ACCOUNTS_ONLY, TRANSFERS_ELIGIBLE,
  }

  public enum RecurrenceEnd {until_date, until_intances, until_canceled}
}
