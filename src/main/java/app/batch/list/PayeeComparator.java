/*
 * Orders payment items by payee name using String.CASE_INSENSITIVE_ORDER, for PayeeAdapter's
 * in-place sort; the adapter argument is not kept.
 */
package app.batch.list;

import payments.model.PaymentItem;

import java.util.Comparator;

public class PayeeComparator implements Comparator {
	@Override
	public int compare(Object o, Object o2) {
		PaymentItem p1 = (PaymentItem) o;
		PaymentItem p2 = (PaymentItem) o2;
		return String.CASE_INSENSITIVE_ORDER.compare(p1.payeeName, p2.payeeName);
	}

	public PayeeComparator(PayeeAdapter adapter) {}
}
