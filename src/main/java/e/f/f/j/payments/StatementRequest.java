/*
 * Wraps the CalendarInfo that a statement request is made for in a final, serializable field.
 */
package e.f.f.j.payments;

import app.bank.client.model.calendar.CalendarInfo;
import app.bank.client.model.calendar.TransactionLimits;

import java.io.Serializable;

public class StatementRequest implements Serializable {
    public final CalendarInfo account;

    public StatementRequest(CalendarInfo account, TransactionLimits limits) {
        this.account = account;
    }
}
