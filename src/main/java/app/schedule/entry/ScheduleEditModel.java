/*
 * Mutable, serializable state of one schedule being edited: the amount, both accounts, the chosen
 * item and action, the text fields, and the allowed edit actions.
 */
package app.schedule.entry;

import e.f.f.j.account.AccountSummary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;

public class ScheduleEditModel implements Serializable {
    public BigDecimal amount;
    public AccountSummary fromAccount;
    public AccountSummary toAccount;
    public NamedItem schedule;
    public NamedEntry action;
    public String memo;
    public String payee;
    public String frequency;
    public String scheduleId;

    /**
     * Starts empty; the set object is fixed but its contents change.
     */
    public final Set<EditAction> actions = EnumSet.noneOf(EditAction.class);

    public enum EditAction {
        EDIT, DELETE
    }

}
