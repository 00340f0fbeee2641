/*
 * Serializable deposit list item, built either from a DepositRecord as a batch entry that keeps
 * the record as its source, or from plain strings with no source.
 */
package app.model.deposit;

import app.core.util.format.DateFormatter;
import app.model.transaction.DepositRecord;

import java.io.Serializable;

public class DepositItem implements Serializable {

	public DepositItem(DepositRecord record, String reference) {
		this.id = record.id;
		this.type = "type_batch_deposit";
		// record.date and record.status must be non-null here, or these lines throw.
		this.date = DateFormatter.formatDate(record.date.getTime());
		this.subtitle = "";
		this.reference = reference;
		this.currency = record.currency;
		this.status = record.status.toString();
		this.source = record;
	}

	/**
	 * leading becomes the subtitle, and source stays null for items built this way.
	 */
	public DepositItem(String id, String type, String date, String trailing, String leading, String reference, String currency, String status) {
		this.id = id;
		this.type = type;
		this.date = date;
		this.subtitle = leading;
		this.reference = reference;
		this.currency = currency;
		this.status = status;
		this.source = null;
	}

	public boolean hasImage = false;

	public final String id;
	public final String type;
	public final String date;
	public final String subtitle;
	public final String reference;
	public final String currency;
	public final String status;

	public final DepositRecord source; // for batch entries

	// Cache key for the front or back image of this deposit.
	public String imageKey(boolean front) {
		// The two keys differ only by the side prefix, so id 42 gives depositImageFront42 and
		// depositImageBack42.
		return (front ? "depositImageFront" : "depositImageBack") + id;
	}

}
