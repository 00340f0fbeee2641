/*
 * A single dated amount within a transfer, with an optional schedule. Its type string decides
 * whether it counts as recurring or manual.
 */
package e.f.f.j.transfers;

import e.f.f.j.billpay.RecurringSchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Installment implements Serializable {
    public String id;
    public Date date;
    public String type;
    /**
     * Starts at zero instead of null, so reading the amount before it is set is still valid.
     */
    public BigDecimal amount = BigDecimal.ZERO;
    public String status;
    public Account account;
    public RecurringSchedule schedule;

    public Label label;

    /**
     * Exact, case-sensitive match; a null type throws NullPointerException.
     */
    public boolean isRecurring() {
        return this.type.equals("Recurring");
    }

    public boolean isManual() {
        return this.type.equals("Manual");
    }
}
