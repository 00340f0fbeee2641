/*
 * Tests how batches are chosen and listed. BatchFilter keeps the full list of batches.
 * performFiltering matches the query against each batch's reference as a case-insensitive
 * substring, and publishResults writes the matches into the adapter's items. The two comparators
 * sort batches by reference and payees by payeeName, ignoring case.
 */
package app.batch.list;

import static org.junit.Assert.assertEquals;

import payments.model.PaymentItem;
import payments.model.PaymentRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a batch: the search over batch names and the order batches and their payees are listed in. */
@RunWith(RobolectricTestRunner.class)
public class BatchFilterTest {

    /**
     * A batch's displayed name is its reference, so that is the only field set.
     */
    private static PaymentRequest batch(String name) {
        PaymentRequest batch = new PaymentRequest();
        batch.reference = name;
        return batch;
    }

    private static List<String> names(List<PaymentRequest> batches) {
        List<String> names = new ArrayList<>();
        for (PaymentRequest batch : batches) {
            names.add(batch.reference);
        }
        return names;
    }

    @Test
    public void searchMatchesBatchNamesIgnoringCase() {
        List<PaymentRequest> all = Arrays.asList(batch("Payroll March"), batch("Vendors"), batch("PAYROLL bonus"));
        // The adapter gets its own mutable copy, so that publishResults can replace its items
        // without changing the source list.
        BatchAdapter adapter = new BatchAdapter(new ArrayList<>(all), 0);
        BatchFilter filter = new BatchFilter(adapter, all);

        // The test calls the two filter steps in the order Filter runs them, but synchronously.
        // Both payroll batches match despite their different case, and they stay in source order.
        filter.publishResults("payroll", filter.performFiltering("payroll"));
        assertEquals(Arrays.asList("Payroll March", "PAYROLL bonus"), names(adapter.items));
        // 'Dors' matches inside 'Vendors', so matching is by substring as well as ignoring case.
        filter.publishResults("Dors", filter.performFiltering("Dors"));
        assertEquals(Arrays.asList("Vendors"), names(adapter.items));
        // An empty query brings back every batch in its original order.
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(names(all), names(adapter.items));
        filter.publishResults("x", filter.performFiltering("x"));
        // A query with no match empties the adapter rather than keeping the previous results.
        assertEquals(0, adapter.getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchesAndPayeesAreSortedByNameIgnoringCase() {
        List<PaymentRequest> batches = new ArrayList<>(Arrays.asList(batch("vendors"), batch("Payroll"), batch("ach test")));
        // A case-sensitive sort would put 'Payroll' before 'ach test'; ignoring case gives a, P,
        // v.
        Collections.sort(batches, new BatchNameComparator(null));
        assertEquals(Arrays.asList("ach test", "Payroll", "vendors"), names(batches));

        List<PaymentItem> payees = new ArrayList<>();
        for (String name : new String[] {"bob", "Carol", "Alice"}) {
            PaymentItem payee = new PaymentItem();
            payee.payeeName = name;
            payees.add(payee);
        }
        // A plain String sort would give Alice, Carol, bob, because capitals sort first; ignoring
        // case puts bob second.
        Collections.sort(payees, new PayeeComparator(null));
        assertEquals("Alice", payees.get(0).payeeName);
        assertEquals("bob", payees.get(1).payeeName);
        assertEquals("Carol", payees.get(2).payeeName);
    }
}
