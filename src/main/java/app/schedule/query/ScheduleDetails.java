/*
 * Mutable, serializable record of one parsed schedule, filled field by field by
 * ScheduleParser.parseSchedules. Accounts are kept both as AccountId keys and as resolved
 * AccountSummary objects.
 */
package app.schedule.query;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.RecurringSchedule;
import app.bank.client.model.identity.AccountId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ScheduleDetails implements Serializable {
    /**
     * Set only for entries whose is_recurring was true; otherwise it stays null.
     */
    public RecurringSchedule recurrence;
    public String type;
    public String description;

    public BigDecimal amountValue;

    public String scheduleId;
    public AccountId fromAccount;
    public AccountId toAccount;
    public AccountSummary fromAccountDetail, toAccountDetail;
    public Named payee;
    public String fromAccountName, toAccountName;
    public String status;
    public boolean canEdit, canDelete, recurring;
    public Date startDate;
    public boolean pending;

    public ScheduleDetails() {
    }
}
