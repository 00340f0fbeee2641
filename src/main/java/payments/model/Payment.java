/*
 * Serializable state of one payment: source account, method, payee, amounts, dates, status flags
 * and event history. updateEditable ties whether the payment can be edited to its attached
 * recurring schedule, and hasPaymentRequest tells whether a PaymentRequest is attached.
 */
package payments.model;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.RecurringSchedule;
import app.model.bill.IdentifiedBill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class Payment implements Serializable {
    public String paymentId;
    public String confirmation;
    public OriginatingAccount originatingAccount;
    public PaymentMethod paymentMethod;
    public AccountSummary method;
    public IdentifiedBill recurrence;
    public Payee payee;
    public String payeeName;
    public String reference;
    public String note;
    public String status;
    public boolean isEditable;
    public boolean isScheduled;
    public boolean isLocked;
    public boolean isCanceled;
    public boolean isApproved;
    public boolean isVoided;
    /**
     * PaymentData puts a payment into its recurringPayments list only when this is 1.
     */
    public int recurrenceType;
    public int recurrenceCount;

    public Date dueDate;
    public BigDecimal amount;
    public BigDecimal total;
    public BigDecimal feeAmount;
    public boolean isPending;
    public Currency currency;
    public boolean isRecurring = false;
    public boolean isSameDay;
    public boolean isExpedited;
    public List<PaymentEvent> history;
    public RecurringSchedule approval;
    public String frequency;
    public String batchId;
    public String memo;
    /** The batch's "hold all" choice from the batch confirmation; kept with the payment, not sent. */
    public boolean holdAll;
    /** Set when the same-day date was picked in the calendar. */
    public boolean sameDaySelected;

    /**
     * True when the paymentRequest field declared just below is set.
     */
    public boolean hasPaymentRequest() {
        return paymentRequest != null;
    }
    public PaymentRequest paymentRequest;

    /**
     * Stores the schedule as approval and makes the payment editable only when the schedule has a
     * frequency that is not one-time. A null schedule or null frequency leaves it not editable.
     * Because isEditable is derived here, call this again whenever the schedule changes.
     */
    public void updateEditable(RecurringSchedule schedule) {
        approval = schedule;
        isEditable = approval != null && approval.frequency != null && !approval.frequency.oneTime;
    }

}
