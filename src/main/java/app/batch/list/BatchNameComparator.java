/*
 * Orders payment requests alphabetically by reference, ignoring case, for BatchAdapter's
 * constructor sort; the adapter argument is not kept.
 */
package app.batch.list;

import payments.model.PaymentRequest;

import java.util.Comparator;

public class BatchNameComparator implements Comparator {
	@Override
	public int compare(Object o, Object o2) {
		PaymentRequest p1 = (PaymentRequest) o;
		PaymentRequest p2 = (PaymentRequest) o2;
		return p1.reference.compareToIgnoreCase(p2.reference);
	}

	public BatchNameComparator(BatchAdapter adapter) {}
}
