/*
 * Models one scheduled bill, and resolveReferences turns its stored keys into objects: the
 * account, the payee and the payment method from the given maps. It then builds a
 * RecurringSchedule from the paying account's details in the app's DataStore, choosing a frequency
 * by accountId and, for repeating frequencies, a termination type by categoryId.
 */
package app.loans.model;

import e.f.f.j.account.AccountDetails2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import app.core.data.store.DataStore;
import app.ui.util.UiHelper;
import lombok.SneakyThrows;
import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.observables.BlockingObservable;
import rx.singles.BlockingSingle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;

public class ScheduledBill implements Serializable {
  /**
   * Parses occurrence counts from amountText in the UI locale's integer format; one instance is
   * shared by every bill.
   */
  public static final NumberFormat INTEGER_FORMAT =
      NumberFormat.getIntegerInstance(UiHelper.getLocale());

  public AccountId id;
  public BigDecimal amount;
  public BigDecimal balance;
  public Date nextDate;
  public String description;
  public String status;

  public boolean paid;

  public String reference;
  public String note;
  public boolean active;
  public boolean recurring;
  public PaymentMethod paymentType;
  public AccountEntry account;
  public AccountEntry payee;
  public String accountKey;
  public String payeeKey;
  public String paymentTypeKey;
  public String accountId;
  public String categoryId;
  public Date endDate;
  public String amountText;
  public RecurringSchedule statusInfo;

  @SneakyThrows
  public void resolveReferences(HashMap<String, AccountEntry> accountsById,
      HashMap<String, AccountEntry> accountsByName, HashMap<String, PaymentMethod> typeInfo) throws java.text.ParseException {
    // Each lookup runs only when both its map and its key are present; otherwise the field keeps
    // its earlier value.
    if (accountsById != null && accountKey != null) {
      account = accountsById.get(accountKey);
    }
    if (accountsByName != null && payeeKey != null) {
      payee = accountsByName.get(payeeKey);
    }
    if (typeInfo != null && paymentTypeKey != null) {
      PaymentMethod pai = typeInfo.get(paymentTypeKey);
      // An unknown type key still yields a method, marked unsupported and named by the key itself.
      if (pai == null) {
        pai = new PaymentMethod(PaymentSetup.PaymentType.unsupported, paymentTypeKey);
      }
      paymentType = pai;
    }

    // This local hides the account field; it is the detailed record found by code in the app
    // environment, which must be a DataStore or the cast fails.
    AccountDetails2 account = accountKey == null ? null
        : ((DataStore) AppState.environment).findByCode(accountKey);
    // Also true when the key is null or nothing was found, and then statusInfo is left unchanged.
    if (!(account instanceof AccountDetails2)) {
      return;
    }
    Frequency frequency;
    if (this.accountId == null) {
      frequency = null;
    } else {
      Observable<Frequency> matching = Observable.from(account.limits).filter(
          new Func1<Frequency, Boolean>() {
            @Override public Boolean call(Frequency f) {
              return f.identifier.identifier.equals(accountId);
            }
          });
      // Falls back to a non-repeating frequency built from the id when none matches.
      NamedId.NamedIdBuilder idBuilder = new NamedId.NamedIdBuilder();
      idBuilder.identifier = new AccountId(this.accountId);
      idBuilder.label = this.accountId;
      Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder(idBuilder);
      frequencyBuilder.repeating = false;
      // toSingle needs exactly one item: the default covers the case of no match, but two matching
      // limits make value() throw.
      Single<Frequency> single = matching.defaultIfEmpty(new Frequency(frequencyBuilder)).toSingle();
      frequency = BlockingSingle.from(single).value();
    }

    NavigationPolicy terminationOption;
    if (frequency == null || frequency.oneTime) {
      terminationOption = null;
    } else {
      Observable<TerminationType> matchingTypes = Observable.from(account.terminationTypes).filter(
          new Func1<TerminationType, Boolean>() {
            @Override public Boolean call(TerminationType t) {
              return t.identifier.identifier.equals(categoryId);
            }
          });
      TerminationType terminationType =
          BlockingObservable.from(matchingTypes).firstOrDefault(TerminationType.NONE);
      Object value;
      // The second termination type carries an occurrence count, the third the end date.
      switch (terminationType.ordinal()) {
        case 1:
          // For amountText "12" the value is the Long 12; text that does not start with a digit
          // throws ParseException.
          value = INTEGER_FORMAT.parse(amountText);
          break;
        case 2:
          value = endDate;
          break;
        default:
          value = null;
      }
      terminationOption = new NavigationPolicy(terminationType, value);
    }
    // When accountId is null the frequency is null, so statusInfo is cleared instead of left
    // unchanged.
    this.statusInfo = frequency == null ? null : new RecurringSchedule(frequency, terminationOption);
  }
}
