/*
 * Checks FilterCriteria.matches one section at a time, each switched on by its own enabled flag,
 * against rows given as anonymous FilterItems with fixed values. Further tests cover the default
 * state, the preset date ranges and copy. Dates are compared through dayKey, a year plus
 * day-of-year string, so the time of day and the end the dates are on play no part in the asserts.
 */
package app.model.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e.f.f.j.transaction.FilterItem;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The transaction filter's criteria: which rows pass the amount, date, status and type sections. */
public class FilterCriteriaTest {

    /**
     * The amount string becomes a BigDecimal, or null when none is given; the fee is left null,
     * and date, status and type are returned as passed.
     */
    private static FilterItem item(final String amount, final Calendar date, final Object status, final Object type) {
        return new FilterItem() {
            public BigDecimal getAmount() { return amount == null ? null : new BigDecimal(amount); }
            public BigDecimal getFee() { return null; }
            public Calendar getDate() { return date; }
            public Object getStatus() { return status; }
            public Object getType() { return type; }
        };
    }

    /**
     * The month is one-based here and turned into Calendar's zero-based month; the year is fixed
     * at 2024.
     */
    private static Calendar at(int month, int day, int hour, int minute) {
        return new GregorianCalendar(2024, month - 1, day, hour, minute);
    }

    @Test
    public void amountSectionKeepsAmountsWithinBothEnds() {
        FilterCriteria filter = new FilterCriteria();
        // The bounds have different scales, 10 and 20.00, so a pass for "10.00" and "20" shows
        // that values, not scales, are compared.
        filter.minAmount = new BigDecimal("10");
        filter.maxAmount = new BigDecimal("20.00");
        assertTrue("off: every amount passes", filter.matches(item("500", null, null, null)));

        filter.amountEnabled = true;
        // 10.00 and 20 sit on the ends and pass; 9.99 and 20.01 fall outside and fail.
        assertTrue(filter.matches(item("10.00", null, null, null)));
        assertTrue(filter.matches(item("20", null, null, null)));
        assertFalse(filter.matches(item("9.99", null, null, null)));
        assertFalse(filter.matches(item("20.01", null, null, null)));
        assertTrue("a row without amount is not filtered out", filter.matches(item(null, null, null, null)));
    }

    @Test
    public void dateSectionComparesWholeDaysBothEndsIncluded() {
        FilterCriteria filter = new FilterCriteria();
        filter.dateEnabled = true;
        // The low end is at 15:00 and the high end at 08:00, yet 00:01 on the 10th and 23:59 on
        // the 14th pass, while the 9th and the 15th fail.
        filter.dateLo = at(3, 10, 15, 0);
        filter.dateHi = at(3, 14, 8, 0);

        assertTrue(filter.matches(item(null, at(3, 10, 0, 1), null, null)));
        assertTrue(filter.matches(item(null, at(3, 14, 23, 59), null, null)));
        assertFalse(filter.matches(item(null, at(3, 9, 23, 59), null, null)));
        assertFalse(filter.matches(item(null, at(3, 15, 0, 0), null, null)));
        // Across a year end the day number is compared with its year.
        filter.dateLo = new GregorianCalendar(2023, Calendar.DECEMBER, 30);
        // The low end is now 30 Dec 2023 and the high end still 14 Mar 2024, so 31 Dec 2023 passes
        // and 31 Jan 2023 is too early.
        assertTrue(filter.matches(item(null, new GregorianCalendar(2023, Calendar.DECEMBER, 31), null, null)));
        assertFalse(filter.matches(item(null, new GregorianCalendar(2023, Calendar.JANUARY, 31), null, null)));
    }

    @Test
    public void statusAndTypeSectionsKeepOnlySelectedValues() {
        FilterCriteria filter = new FilterCriteria();
        // Selections do nothing until their section is on, so with every section off the posted
        // wire row passes.
        filter.selectedStatuses.add("Pending");
        filter.selectedTypes.add("ACH");
        FilterItem pendingAch = item(null, null, "Pending", "ACH");
        FilterItem postedWire = item(null, null, "Posted", "WIRE");
        assertTrue(filter.matches(postedWire));

        filter.statusEnabled = true;
        assertTrue(filter.matches(pendingAch));
        assertFalse(filter.matches(postedWire));
        filter.statusEnabled = false;
        // With only types on, a pending row still fails when its type is WIRE.
        filter.typeEnabled = true;
        assertFalse(filter.matches(item(null, null, "Pending", "WIRE")));
        assertTrue(filter.matches(pendingAch));
    }

    @Test
    public void newFilterIsDefaultWithTheLastSevenDays() {
        FilterCriteria filter = new FilterCriteria();
        // A new filter is the default and uses the default range, which starts 7 days before its
        // end.
        assertTrue(filter.isDefault());
        assertTrue(filter.isDefaultRange());
        assertEquals(daysBefore(filter.dateHi, 7), dayKey(filter.dateLo));

        // Turning any section on, or choosing another date option, ends the default.
        filter.typeEnabled = true;
        assertFalse(filter.isDefault());
        filter.dateOption = FilterCriteria.DateOption.MONTH_TO_DATE;
        assertFalse(filter.isDefaultRange());
    }

    @Test
    public void presetRangesEndTodayAndStartDaysOrMonthBack() {
        FilterCriteria filter = new FilterCriteria();
        Calendar today = Calendar.getInstance();

        // The range ends today and starts 14 days before.
        filter.setLastFourteenDays();
        assertEquals(dayKey(today), dayKey(filter.dateHi));
        assertEquals(daysBefore(filter.dateHi, 14), dayKey(filter.dateLo));

        // Month to date runs from the 1st of this month to today.
        filter.setMonthToDate();
        assertEquals(dayKey(today), dayKey(filter.dateHi));
        assertEquals(1, filter.dateLo.get(Calendar.DAY_OF_MONTH));
        assertEquals(today.get(Calendar.MONTH), filter.dateLo.get(Calendar.MONTH));
    }

    @Test
    public void copyIsIndependentOfTheOriginal() {
        FilterCriteria filter = new FilterCriteria();
        filter.amountEnabled = true;
        filter.maxAmount = BigDecimal.TEN;
        filter.selectedTypes.add("ACH");
        FilterCriteria copy = filter.copy();

        // Changing the copy's dates and type set leaves the original untouched, so the copy keeps
        // its own Calendar and set.
        copy.dateLo.add(Calendar.YEAR, -1);
        copy.selectedTypes.clear();
        assertTrue(copy.amountEnabled);
        assertEquals(BigDecimal.TEN, copy.maxAmount);
        assertEquals(daysBefore(filter.dateHi, 7), dayKey(filter.dateLo));
        assertTrue(filter.selectedTypes.contains("ACH"));
    }

    /**
     * For example, 10 Mar 2024 gives "2024-70" in a leap year: 31 + 29 + 10.
     */
    private static String dayKey(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    private static String daysBefore(Calendar end, int days) {
        // Works on a clone so that end stays as it is; a negative add moves back across month and
        // year ends.
        Calendar c = (Calendar) end.clone();
        c.add(Calendar.DATE, -days);
        return dayKey(c);
    }
}
