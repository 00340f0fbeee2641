package app.model.transaction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * One row of an account's transaction history. Credits carry a positive amount, debits a negative
 * one.
 */
public class DepositRecord implements Serializable {

	public enum Type { CREDIT, DEBIT }

	public String id;
	public Calendar date;
	public String description;
	public BigDecimal amount;
	public String currency;
	public String status;
	public boolean pending;
	public boolean attended;
	public boolean hasAttachedImage;
	public boolean imageLocked;
	/** Check image id of a deposited check; empty when there is none. */
	public String checkImage = "";
	/** Key of the deposit batch whose check images DepositImagesActivity lists. */
	public String depositKey;
	/** Base64 front and back images of the deposited check, once loaded. */
	public String frontImage;
	public String backImage;
	/** Whether the row shows its details; kept on the record so it survives row recycling. */
	public boolean expanded;

	/**
	 * Sums the amounts of the records of one type: positive amounts for CREDIT, negative ones for
	 * DEBIT. Records without an amount are skipped.
	 */
	public static BigDecimal total(List<DepositRecord> records, Type type) {
		BigDecimal sum = BigDecimal.ZERO;
		for (DepositRecord record : records) {
			if (record.amount != null && record.amount.signum() == (type == Type.CREDIT ? 1 : -1)) {
				sum = sum.add(record.amount);
			}
		}
		return sum;
	}
}
