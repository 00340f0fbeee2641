/*
 * Tests the transaction adapter's filter by setting its rows directly, running performFiltering
 * then publishResults synchronously, and reading the rows the adapter ends up with. Search text
 * matches a row's description ignoring case, its MM/dd/yyyy date, or its amount text.
 */
package app.account.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.account.adapters.TransactionAdapter;
import app.model.transaction.DepositRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screen's text search over transaction rows (date, description, amount). */
@RunWith(RobolectricTestRunner.class)
public class TransactionFilterTest {

    /**
     * Month is 1-based here and converted to GregorianCalendar's 0-based month; a null amount
     * stays null.
     */
    private static DepositRecord record(String description, String amount, int month, int day) {
        DepositRecord r = new DepositRecord();
        r.description = description;
        r.amount = amount == null ? null : new BigDecimal(amount);
        r.date = new GregorianCalendar(2024, month - 1, day);
        return r;
    }

    private final DepositRecord coffee = record("Coffee SHOP", "-4.50", 3, 14);
    private final DepositRecord payroll = record("Payroll", "1250.00", 3, 15);
    /**
     * A row with no description or amount must be skipped by text searches without failing.
     */
    private final DepositRecord unnamed = record(null, null, 4, 2);

    private TransactionFilter filterOver(List<DepositRecord> items) {
        TransactionFilter filter = new TransactionAdapter().getFilter();
        filter.items = items;
        return filter;
    }

    /** Runs the search as the adapter's filter does and returns the rows the adapter then shows. */
    private List<DepositRecord> search(TransactionFilter filter, String text) {
        filter.publishResults(text, filter.performFiltering(text));
        return filter.adapter.items;
    }

    @Test
    public void matchesDescriptionDateOrAmountText() {
        TransactionFilter filter = filterOver(Arrays.asList(coffee, payroll, unnamed));

        assertEquals(Arrays.asList(coffee), search(filter, "coffee"));
        assertEquals(Arrays.asList(payroll), search(filter, "03/15/2024"));
        // "03/1" is a prefix of 03/14/2024 and 03/15/2024 but not of 04/02/2024.
        assertEquals(Arrays.asList(coffee, payroll), search(filter, "03/1"));
        assertEquals(Arrays.asList(payroll), search(filter, "1250.00"));
        // "4.5" occurs in "-4.50" but not in "1250.00".
        assertEquals(Arrays.asList(coffee), search(filter, "4.5"));
        assertEquals(new ArrayList<DepositRecord>(), search(filter, "rent"));
    }

    @Test
    public void emptySearchShowsEveryRowAndNoRowsBecomeAnEmptyList() {
        List<DepositRecord> items = Arrays.asList(coffee, payroll, unnamed);
        TransactionFilter filter = filterOver(items);
        filter.adapter.loading = true;

        // Empty text returns the very list given, not a copy, and publishing clears the loading
        // flag.
        assertSame(items, search(filter, ""));
        assertEquals(false, filter.adapter.loading);

        // With no rows and null text, the adapter gets an empty list rather than null.
        filter.items = null;
        assertEquals(0, search(filter, null).size());
    }
}
