/*
 * Serializable record of one payment against a transfer and account, holding parties, amount, due
 * date, references and flags for processed, cancelled and approved.
 */
package e.f.f.j.transfers;

import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Payment implements Serializable {
    public String id;
    public Date createdDate;
    public Transfer transfer;
    public Account account;
    public String accountNumber;
    public String payeeName;
    public String payerName;
    public String memo;
    /**
     * Defaults to zero rather than null.
     */
    public BigDecimal amount = BigDecimal.ZERO;
    public String currency;
    public String invoiceNumber;
    public DeliveryOption attachment;
    public CalendarData receipt;
    public Date dueDate;

    public String reference;
    public String confirmationCode;
    public String checkNumber;

    public boolean processed;
    public boolean cancelled;
    public boolean approved;

    /**
     * Status values; no field in this class holds one.
     */
    public enum PaymentStatus {
        PENDING,
        COMPLETE,
        FAILED,
        HOLD
    }
}
