package app.core.util.format;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends and expects them (MM/dd/yyyy), which is also how the screens show them.
 */
public final class DateFormatter {

    public static final String PATTERN = "MM/dd/yyyy";

    /** A shared format of {@link #PATTERN}; use on the main thread only. */
    public static DateFormat dateFormat = create();

    private DateFormatter() {
    }

    /** Recreates the shared format, so it follows the current default time zone. */
    public static void init() {
        dateFormat = create();
    }

    public static void initialize() {
        init();
    }

    /** A new format of {@link #PATTERN}. */
    public static DateFormat create() {
        return new SimpleDateFormat(PATTERN, Locale.US);
    }

    public static DateFormat getDateFormat() {
        return create();
    }

    public static DateFormat newDateFormat() {
        return create();
    }

    public static DateFormat createDateFormat() {
        return create();
    }

    public static DateFormat getDisplayFormat() {
        return create();
    }

    /** The date as MM/dd/yyyy; null for null. */
    public static String format(Date date) {
        return date == null ? null : create().format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    public static String formatPlain(Date date) {
        return format(date);
    }

    public static String formatRequestDate(Date date) {
        return format(date);
    }

    public static String formatServerDate(Date date) {
        return format(date);
    }

    public static String formatForApi(Date date) {
        return format(date);
    }

    public static String formatDateForApi(Date date) {
        return format(date);
    }

    public static String formatFilterDate(Date date) {
        return format(date);
    }

    /** The day as a yyyyMMdd key, as calendars list their days. */
    public static String formatDateAlternate(Date date) {
        return toDateKey(date);
    }

    /** The date and time of day, e.g. 03/14/2024 09:26 AM; null for null. */
    public static String formatDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN + " hh:mm a", Locale.US).format(date);
    }

    /** The day as yyyyMMdd, the key of calendar day sets. */
    public static String toDateKey(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /** Parses MM/dd/yyyy; null for null, empty or unreadable text. */
    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return create().parse(text.trim(), new ParsePosition(0));
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    /** The instant as stored in preferences. */
    public static String formatStorage(Date date) {
        return String.valueOf(date.getTime());
    }

    public static Date parseStorage(String text) {
        return new Date(Long.parseLong(text));
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
