/*
 * A transfer to a payee, with bank details, amount, schedule installments and a list of workflow
 * steps. The steps list works as a history: the last entry is the current step, and earlier
 * entries are reached by position.
 */
package e.f.f.j.transfers;

import e.f.f.j.address.Address2;
import e.f.f.j.billpay.RecurringSchedule;
import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Transfer implements Serializable {
    public String payeeName;
    public String phoneNumber;
    public String accountNumber;
    public String routingNumber;
    public String bankCode;
    public String bankName;
    public Address2 address;

    public Date createdDate;
    public BigDecimal amount;
    public String currency;
    public String status;
    public String reference;
    public List<String> emailAddresses;

    public DeliveryOption attachment;
    public CalendarData receipt;

    public List<Installment> installments;

    public List<String> notes;
    public Category category;

    public boolean editable;

    public List<Workflow> steps;

    /**
     * Starts with an empty step list, so getCurrentStep and getPreviousStep can run on a new
     * transfer without a null check.
     */
    public Transfer() {
        this.steps = new ArrayList<>();
    }

    /**
     * The schedule is taken from the first installment only; with no installments the result is
     * null.
     */
    public RecurringSchedule getSchedule() {
        return hasInstallments() ? this.installments.get(0).schedule : null;
    }

    public Workflow getCurrentStep() {
        return !this.steps.isEmpty() ? this.steps.get(this.steps.size() - 1) : null;
    }

    /**
     * Finds the step by equals and returns the one before it. With steps [A, B, C], passing C
     * returns B, while passing A or a step not in the list returns null. If equal steps repeat,
     * indexOf uses the first occurrence.
     */
    public Workflow getPreviousStep(Workflow step) {
        if (!this.steps.isEmpty() && this.steps.size() > 1 && this.steps.contains(step)
            && this.steps.indexOf(step) > 0) {
            return this.steps.get(this.steps.indexOf(step) - 1);
        } else {
            return null;
        }
    }

    /**
     * Unlike the getters above, this also guards against a steps list that has been set to null.
     */
    public boolean hasSteps() {
        return this.steps != null && !this.steps.isEmpty();
    }

    public boolean hasInstallments() {
        return this.installments != null && !this.installments.isEmpty();
    }
}
