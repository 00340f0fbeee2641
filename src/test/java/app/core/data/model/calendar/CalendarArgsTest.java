package app.core.data.model.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

import support.json.JsonParser;

/** The bill-pay delivery calendar: what the screens put in, what the dialog reads, and the first day a user can pick. */
public class CalendarArgsTest {

    private static Date day(int month, int dayOfMonth) {
        return new GregorianCalendar(2024, month - 1, dayOfMonth).getTime();
    }

    @Test
    public void dateKeysAreYearMonthDayNumbers() {
        assertEquals(20240305, CalendarArgs.dateKey(new GregorianCalendar(2024, 2, 5, 23, 59).getTime()));
        assertEquals(20241231, DeliveryOption.dateKey("20241231"));
    }

    @Test
    public void basicBillPayCalendarReachesTheDialog() {
        // BillPayCreateActivity: the chosen date, the payee's days as keys (dateRules) and options per day key.
        CalendarArgs args = new CalendarArgs();
        args.setSelectedDate(day(3, 15));
        HashMap<Integer, ArrayList<DeliveryOption>> perDay = new HashMap<>();
        DeliveryOption standard = new DeliveryOption();
        standard.name = "Standard";
        perDay.put(20240315, new ArrayList<>(Arrays.asList(standard)));
        args.options = perDay;
        args.dateRules = new HashSet<>(Arrays.asList("20240315", "20240318"));
        args.deliveryOption = standard;

        CalendarArgs read = (CalendarArgs) args.toBundle().getSerializable(CalendarArgs.EXTRA_CONFIGURATION);
        assertEquals(day(3, 15), read.initialDate);
        assertSame(standard, read.initialDeliveryOption);
        assertEquals(new HashSet<>(Arrays.asList("20240315", "20240318")), read.enabledDates);
        assertEquals("Standard", read.deliveryOptions.get(CalendarArgs.dateKey(day(3, 15))).get(0).name);
    }

    @Test
    public void screenNamesFoldIntoDialogFields() {
        // MibeRa gives dates as Date objects and a default date; a chosen date wins over the default.
        CalendarArgs args = new CalendarArgs();
        args.dates = Arrays.asList(day(4, 1), day(4, 2));
        args.defaultDate = day(4, 1);
        args.setSelectedDate(day(4, 2));
        args.setEarliestDate(day(3, 28));
        args.endDate = day(6, 30);
        args.holidays = Arrays.asList(day(5, 27));
        args.nonBusinessDays = Arrays.asList("20240704");
        args.disableSunday = true;
        args.resolve();
        assertEquals(day(4, 2), args.initialDate);
        assertEquals(day(3, 28), args.minimumDay);
        assertEquals(day(6, 30), args.maximumDay);
        assertEquals(new HashSet<>(Arrays.asList("20240401", "20240402")), args.enabledDates);
        assertEquals(new HashSet<>(Arrays.asList("20240527", "20240704")), args.disabledDates);
        assertTrue(args.excludeSundays);
        assertFalse(args.excludeSaturdays);

        CalendarArgs noChoice = new CalendarArgs();
        noChoice.defaultDate = day(4, 1);
        assertEquals(day(4, 1), noChoice.resolve().initialDate);
    }

    @Test
    public void firstAvailableDateSkipsExcludedDays() {
        CalendarArgs args = new CalendarArgs();
        args.minDate = day(3, 15);              // a Friday
        args.maxDate = day(3, 22);
        args.disableSaturday = true;
        args.disableSunday = true;
        args.holidays = Arrays.asList(day(3, 18));
        // Before the minimum: the minimum itself.
        assertEquals(day(3, 15), args.firstAvailableDate(day(3, 10)));
        // Saturday, Sunday and the Monday holiday are skipped; the time of day does not matter.
        assertEquals(day(3, 19), args.firstAvailableDate(new GregorianCalendar(2024, 2, 16, 14, 30).getTime()));
        // Only listed days can be chosen when a list is given.
        args.availableDates = Arrays.asList("20240321");
        assertEquals(day(3, 21), args.firstAvailableDate(day(3, 19)));
        // Nothing left before the maximum.
        assertNull(args.firstAvailableDate(day(3, 22)));
    }

    @Test
    public void parsedCalendarDaysAreTheDialogsDays() throws Exception {
        // A calendarinfo reply: the options are filed under the day the dialog looks them up by.
        JSONObject reply = new JSONObject("{standard:[{id:'S', name:'Standard', send_date:'03/13/2024', deliver_date:'03/15/2024'},"
                + " {id:'S2', name:'Standard', send_date:'03/15/2024', deliver_date:'03/19/2024'}, {id:'X', name:'No date'}]}");
        CalendarArgs args = new CalendarArgs();
        args.options = JsonParser.parseCalendar(true, reply, false, false, false);
        args.dateRules = new HashSet<>(JsonParser.parseHolidays(reply));
        args.minDate = day(3, 14);
        args.resolve();
        assertEquals("S", args.deliveryOptions.get(CalendarArgs.dateKey(day(3, 15))).get(0).id);
        assertEquals("S2", args.deliveryOptions.get(CalendarArgs.dateKey(day(3, 19))).get(0).id);
        assertEquals(new HashSet<>(Arrays.asList("20240315", "20240319")), args.enabledDates);
        assertEquals(day(3, 19), args.firstAvailableDate(day(3, 16)));
    }
}
