// Stand-in for the bank's servers: one transaction of an account (its ledger entry).
package bank;

import java.math.BigDecimal;
import java.time.LocalDate;

/** A ledger entry. Amounts are signed: money into the account is positive, money out negative. */
public final class Txn {
    public String id;
    public LocalDate date;
    public String description;
    public BigDecimal amount;
    /** "credit", "debit", "check" or "fee". */
    public String type;
    public boolean pending;
    public String checkNumber;
    public String memo;
    /** Marked by the user in the app ("mark attended"). */
    public boolean attended;
    /** Id of the check's images in Bank.checkImages (a paid or deposited check), else null. */
    public String checkImage;
    /** The deposit this entry credits (DepositServices.Deposit id), else null. */
    public String depositKey;
    /** An image the user attached to the entry, with its name. */
    public String imageName;
    public byte[] image;
    /** The posted balance right after this entry (null while pending). */
    public BigDecimal balanceAfter;

    public Txn() {
    }

    public Txn(String id, LocalDate date, String description, BigDecimal amount, String type, boolean pending) {
        this.id = id;
        this.date = date;
        this.description = description;
        this.amount = amount;
        this.type = type != null ? type : amount.signum() < 0 ? "debit" : "credit";
        this.pending = pending;
    }
}
