/*
 * Tests the ordering and filtering of pending approvals. The fragment reads its transactions from
 * the shared app config's branches state. getSortedApprovals takes two flags: the first picks
 * amount or date as the sort key, and the second picks ascending or descending order. When the
 * filter's amount range is on, it drops items outside the range and keeps items that have no
 * amount.
 */
package app.approvals;

import static org.junit.Assert.assertEquals;

import com.dortevik.App;

import app.core.data.model.BillPayState;
import app.model.filter.FilterCriteria;
import e.f.f.j.transaction.Transaction;
import e.f.f.j.transaction.TransactionList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Approvals list: the pending items the filter lets through, sorted by amount or date either way. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsFragmentTest {

    /**
     * Builds a transaction whose total and amount are the same value. A null total means no
     * amount, and day 0 means no date; other days fall in the third month, because Calendar months
     * count from 0.
     */
    private static Transaction item(String id, String total, int day) {
        Transaction transaction = new Transaction();
        transaction.referenceId = id;
        transaction.total = total == null ? null : new BigDecimal(total);
        transaction.amount = transaction.total;
        transaction.date = day == 0 ? null : new GregorianCalendar(2024, 2, day);
        return transaction;
    }

    private static List<String> ids(List<Transaction> items) {
        List<String> ids = new ArrayList<>();
        for (Transaction item : items) {
            ids.add(item.referenceId);
        }
        return ids;
    }

    @Test
    public void sortsByAmountOrDateWithMissingValuesLastWhenAscending() {
        // a has 50 on day 3, b has no amount on day 1, c has 10 and no date, and d has 75 on day
        // 2. Each of them lacks at most one sort key.
        App.instance.appConfig.branches = new BillPayState<>(new TransactionList("g", Arrays.asList(
                item("a", "50.00", 3), item("b", null, 1), item("c", "10.00", 0), item("d", "75.00", 2))));
        ApprovalsFragment approvals = new ApprovalsFragment();
        approvals.filter = new FilterCriteria();
        // By amount, ascending: c 10, a 50, d 75, then b last because it has no amount. Descending
        // is the exact reverse, so b comes first.
        assertEquals(Arrays.asList("c", "a", "d", "b"), ids(approvals.getSortedApprovals(true, true)));
        assertEquals(Arrays.asList("b", "d", "a", "c"), ids(approvals.getSortedApprovals(true, false)));
        // By date, ascending: b day 1, d day 2, a day 3, then c last because it has no date. The
        // descending case again reverses the whole list.
        assertEquals(Arrays.asList("b", "d", "a", "c"), ids(approvals.getSortedApprovals(false, true)));
        assertEquals(Arrays.asList("c", "a", "d", "b"), ids(approvals.getSortedApprovals(false, false)));

        // With the range 20 to 60, a (50) passes, c (10) and d (75) are dropped, and b passes
        // because it has no amount to test.
        approvals.filter.amountEnabled = true;
        approvals.filter.minAmount = new BigDecimal("20");
        approvals.filter.maxAmount = new BigDecimal("60");
        assertEquals(Arrays.asList("a", "b"), ids(approvals.getSortedApprovals(true, true)));
    }
}
