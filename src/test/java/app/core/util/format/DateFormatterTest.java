/*
 * Checks DateFormatter in both directions: formatting dates, day keys and storage text, parsing
 * server text, comparing days and adding days. All dates are built with GregorianCalendar in the
 * default time zone.
 */
package app.core.util.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Dates as the server sends and takes them (MM/dd/yyyy), calendar day keys and day arithmetic. */
public class DateFormatterTest {

    /**
     * Months are zero-based, so callers pass Calendar constants such as Calendar.FEBRUARY.
     */
    private static Date day(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void formatsAndReadsServerDates() {
        Date leap = day(2024, Calendar.FEBRUARY, 29, 9, 26);
        assertEquals("02/29/2024", DateFormatter.format(leap));
        assertEquals("02/29/2024 09:26 AM", DateFormatter.formatDateTime(leap));
        assertEquals("20240229", DateFormatter.toDateKey(leap));
        assertNull(DateFormatter.format(null));

        assertEquals(day(2024, Calendar.MARCH, 5, 0, 0), DateFormatter.parse("03/05/2024"));
        // Parsing trims spaces and accepts one-digit months and days.
        assertEquals(day(2024, Calendar.MARCH, 5, 0, 0), DateFormatter.parse(" 3/5/2024 "));
        // A trailing time is dropped, so the result is midnight of that day.
        assertEquals(day(2024, Calendar.MARCH, 14, 0, 0), DateFormatter.parse("03/14/2024 09:26 AM"));
        // Dashed text, empty text and null all give null instead of an exception.
        assertNull(DateFormatter.parse("2024-03-05"));
        assertNull(DateFormatter.parse(""));
        assertNull(DateFormatter.parse(null));
        // Storage text round-trips the full time, down to the minute.
        assertEquals(leap, DateFormatter.parseStorage(DateFormatter.formatStorage(leap)));
    }

    @Test
    public void comparesDaysAndAddsThemAcrossMonthAndYearEnds() {
        assertTrue(DateFormatter.isSameDay(day(2024, Calendar.MAY, 1, 0, 1), day(2024, Calendar.MAY, 1, 23, 59)));
        assertFalse(DateFormatter.isSameDay(day(2024, Calendar.MAY, 1, 0, 0), day(2025, Calendar.MAY, 1, 0, 0)));
        assertFalse(DateFormatter.isSameDay(null, day(2024, Calendar.MAY, 1, 0, 0)));
        // 28 February plus 2 days is 1 March because 2024 has a 29 February. The 08:00 time of day
        // is kept.
        assertEquals(day(2024, Calendar.MARCH, 1, 8, 0), DateFormatter.addDays(day(2024, Calendar.FEBRUARY, 28, 8, 0), 2));
        assertEquals(day(2023, Calendar.DECEMBER, 31, 8, 0), DateFormatter.addDays(day(2024, Calendar.JANUARY, 1, 8, 0), -1));
    }
}
