/*
 * Holds the loan transfer form's current choices. LoanFormDataFragment writes the accounts, send
 * date and transfer type as its subjects emit, and buildOptions reads the transfer type.
 */
package app.core.screens.loans.form;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import app.loans.model.AccountEntry;
import app.loans.model.PaymentMethod;
import e.f.f.j.billpay.RecurringSchedule;

/**
 * The values chosen so far on the loan transfer form.
 */
public class LoanFormState implements Serializable {
    public AccountEntry fromAccount;
    public AccountEntry toAccount;
    public Date sendDate;
    public PaymentMethod transferType;
    public BigDecimal amount;
    public BigDecimal percentage;
    public RecurringSchedule recurrence;
    public String memo;
}
