/*
 * Defines a scheduled payment as a parcelable record of amount, paying account, payee, frequency,
 * recurring schedule, dates, status, description and memo. ScheduledPaymentImpl is a mutable
 * implementation that writes its thirteen fields to a Parcel with writeValue. Its parcel
 * constructor, reached through CREATOR, reads them back in the same order, so the two lists must
 * stay in step.
 */
package app.payments.model;

import android.os.Parcel;
import android.os.Parcelable;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.RecurringSchedule;
import app.bank.client.model.identity.AccountId;
import app.parcel.ParcelCreator;

import java.math.BigDecimal;
import java.util.Date;

public interface ScheduledPayment extends Parcelable {
  /**
   * The amount of this payment.
   */
  BigDecimal getAmount();

  /**
   * The account used to pay for this scheduled payment.
   */
  AccountSummary getBankAccount();

  /**
   * The frequency for this scheduled payment.
   */
  Frequency getFrequency();

  /**
   * The unique identifier for this scheduled payment.
   */
  AccountId getId();

  /**
   * The status of this payment.
   */
  String getStatus();

  /**
   * Description of this scheduled payment.
   */
  CharSequence getDescription();

  /**
   * True if the payment is active, false otherwise.
   */
  boolean isActive();

  /**
   * Returns the payee that this payment will be applied to.
   */
  Payee getPayee();

  /**
   * The recurring schedule of this payment.
   */
  RecurringSchedule getStatusInfo();

  /**
   * Returns the memo associated with this scheduled payment.
   */
  String getMemo();

  /**
   * Returns the next execution time of this payment.
   */
  Date getNextDate();

  class ScheduledPaymentImpl implements ScheduledPayment {
    public static final Creator<ScheduledPaymentImpl> CREATOR =
        new ParcelCreator<ScheduledPaymentImpl>(ScheduledPaymentImpl.class) {
          // Hands the parcel to the private constructor, which rebuilds the fields.
          @Override public ScheduledPaymentImpl createFromParcel(Parcel input, ClassLoader loader) {
            return new ScheduledPaymentImpl(input, loader);
          }
        };

    @Override public String getMemo() {
      return memo;
    }

    @Override public Date getNextDate() {
      return nextDate;
    }

    @Override public int describeContents() {
      return 0;
    }

    public AccountId id;
    public BigDecimal amount;
    public Payee payee;
    public AccountSummary bankAccount;
    public Date nextDate;
    public Date endDate;
    public CharSequence description;
    public RecurringSchedule statusInfo;
    public int occurrences;
    public String status;
    public Frequency frequency;
    public boolean active;
    public String memo;

    /**
     * Each read must match the type and position of its write in writeToParcel; for example, the
     * ninth value is the boxed occurrence count, and reading another slot there fails the cast.
     */
    private ScheduledPaymentImpl(Parcel input, ClassLoader loader) {
      this.id = (AccountId) input.readValue(loader);
      this.amount = (BigDecimal) input.readValue(loader);
      this.payee = (Payee) input.readValue(loader);
      this.bankAccount = (AccountSummary) input.readValue(loader);
      this.nextDate = (Date) input.readValue(loader);
      this.endDate = (Date) input.readValue(loader);
      this.description = (CharSequence) input.readValue(loader);
      this.statusInfo = (RecurringSchedule) input.readValue(loader);
      // Unboxing here needs a non-null Integer, which writeToParcel always writes to this slot.
      this.occurrences = (Integer) input.readValue(loader);
      this.status = (String) input.readValue(loader);
      this.frequency = (Frequency) input.readValue(loader);
      this.active = (Boolean) input.readValue(loader);
      this.memo = (String) input.readValue(loader);
    }

    /**
     * Leaves every field null, zero or false until the caller sets it.
     */
    public ScheduledPaymentImpl() {
    }

    @Override public BigDecimal getAmount() {
      return amount;
    }

    @Override public AccountSummary getBankAccount() {
      return bankAccount;
    }

    @Override public Frequency getFrequency() {
      return frequency;
    }

    @Override public AccountId getId() {
      return id;
    }

    @Override public String getStatus() {
      return status;
    }

    @Override public CharSequence getDescription() {
      return description;
    }

    @Override public boolean isActive() {
      return active;
    }

    @Override public Payee getPayee() {
      return payee;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      out.writeValue(id);
      out.writeValue(amount);
      out.writeValue(payee);
      // Nested values go through writeValue, so each must be a type the Parcel can write, such as
      // a Parcelable or Serializable, or writing throws a runtime exception.
      out.writeValue(bankAccount);
      out.writeValue(nextDate);
      out.writeValue(endDate);
      out.writeValue(description);
      out.writeValue(statusInfo);
      // Boxing lets the primitive travel through writeValue, and the reader unboxes it again.
      out.writeValue(Integer.valueOf(occurrences));
      out.writeValue(status);
      out.writeValue(frequency);
      out.writeValue(Boolean.valueOf(active));
      out.writeValue(memo);
    }

    @Override public RecurringSchedule getStatusInfo() {
      return statusInfo;
    }
  }
}
