/*
 * Checks AccountDetails.groupTransactions, which folds deposit records into Movement rows. A
 * pending row comes first, then one row per period from the newest back, with positive amounts
 * summed as money in and negative ones as money out. The DateGrouping passed in names each period;
 * here byDay labels it by its formatted date, stepping by Calendar.DATE. A non-empty array of
 * header names relabels the newest periods in order.
 */
package com.dortevik.app.accountdetails.activity;

import static org.junit.Assert.assertEquals;

import app.account.adapters.MoneyMovementAdapter.Movement;
import app.core.util.format.DateFormatter;
import app.model.transaction.DepositRecord;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transactions+ on the account details screen: money in and out per period over the last 13 periods. */
@RunWith(RobolectricTestRunner.class)
public class MoneyMovementGroupingTest {

    private final AccountDetails screen = new AccountDetails();
    /**
     * byDay ignores today and formats the date alone, so its labels match those from day(n).
     */
    private final AccountDetails.DateGrouping byDay = (date, today) -> DateFormatter.format(date.getTime());

    /**
     * The record is dated the given number of days before now, on the current time of day.
     */
    private static DepositRecord record(int daysAgo, String amount, boolean pending) {
        DepositRecord r = new DepositRecord();
        r.date = Calendar.getInstance();
        r.date.add(Calendar.DATE, -daysAgo);
        r.amount = new BigDecimal(amount);
        r.pending = pending;
        return r;
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return DateFormatter.format(c.getTime());
    }

    private static void assertMovement(String label, String in, String out, Movement m) {
        assertEquals(label, m.label);
        assertEquals(label + " in", new BigDecimal(in), m.moneyIn);
        assertEquals(label + " out", new BigDecimal(out), m.moneyOut);
    }

    @Test
    public void pendingFirstThenNewestPeriodsWithEmptyGapsAndNothingOlderThanThirteen() {
        // Traced: the pending records give 3.00 in and -7.00 out, whatever their dates. Day 0
        // gives 100.00 in and -40.00 out, days 1 and 2 are empty rows, and day 3 gives 10.00 in
        // and -2.50 out. The record 13 days back falls outside the thirteen periods (days 0 to 12)
        // and is dropped. Rows end at the oldest period with data, which makes 5 rows.
        List<DepositRecord> records = Arrays.asList(record(0, "100.00", false), record(0, "-40.00", false),
                record(3, "10.00", false), record(3, "-2.50", false), record(1, "-7.00", true), record(5, "3.00", true),
                record(13, "999.00", false));

        List<Movement> groups = screen.groupTransactions(records, byDay, Calendar.DATE, new String[0]);

        assertEquals(5, groups.size());
        assertMovement(ResourceResolver.instance.getTextValue(R.string.alias_transactionsplus_group_label_pending),
                "3.00", "-7.00", groups.get(0));
        assertMovement(day(0), "100.00", "-40.00", groups.get(1));
        assertMovement(day(1), "0", "0", groups.get(2));
        assertMovement(day(2), "0", "0", groups.get(3));
        assertMovement(day(3), "10.00", "-2.50", groups.get(4));
    }

    @Test
    public void headerNamesRelabelTheNewestPeriodsAndPendingStaysWithoutData() {
        // One record from a day ago gives the pending row plus rows for today and yesterday. The
        // third name goes unused because no row reaches two days back, and the pending row keeps
        // its own label.
        List<Movement> groups = screen.groupTransactions(Arrays.asList(record(1, "5.00", false)), byDay, Calendar.DATE,
                new String[] {"Today", "Yesterday", "Two days ago"});
        assertEquals(3, groups.size());
        assertEquals("Today", groups.get(1).label);
        assertMovement("Yesterday", "5.00", "0", groups.get(2));

        // With no records, only the pending row remains, at zero in and zero out.
        List<Movement> none = screen.groupTransactions(new ArrayList<DepositRecord>(), byDay, Calendar.DATE,
                new String[] {"Today"});
        assertEquals(1, none.size());
        assertMovement(ResourceResolver.instance.getTextValue(R.string.alias_transactionsplus_group_label_pending),
                "0", "0", none.get(0));
    }
}
