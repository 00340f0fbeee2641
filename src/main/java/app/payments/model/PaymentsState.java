/*
 * Holds change stores for accounts and payees, the account list, and three BillPayState lists for
 * payees, scheduled payments and pending payments. Each list starts empty, and the constructor
 * marks all three stale.
 */
package app.payments.model;

import app.data.KeyedStore;
import app.core.data.model.BillPayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentsState {
  public final KeyedStore<Account> accountChanges = new KeyedStore<>();
  public final List<Account> accountList = new ArrayList<>();
  public BillPayState<? extends List<Payee>> payees = new BillPayState<>(new ArrayList<Payee>(0));

  public final KeyedStore<Payee> payeeChanges = new KeyedStore<>();

  public BillPayState<? extends List<ScheduledPayment>> scheduledPayments = new BillPayState<>(
      new ArrayList<ScheduledPayment>(0));
  public BillPayState<? extends List<ScheduledPayment>> pendingPayments = new BillPayState<>(
      new ArrayList<ScheduledPayment>(0));

  public PaymentsState() {
    payees.stale = true;
    scheduledPayments.stale = true;
    pendingPayments.stale = true;
    new ArrayList<>();
  }

  public List<Account> getAccounts() {
    // Callers get a read-only view that still shows later changes to accountList.
    return Collections.unmodifiableList(accountList);
  }
}
