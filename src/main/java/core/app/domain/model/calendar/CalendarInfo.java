package core.app.domain.model.calendar;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The calendar of a FenbeRia (small business and tax) payment. It carries the same fields as the
 * RalroVel calendar ({@link app.bank.client.model.calendar.CalendarInfo}), whose parser
 * (shared.parsing.JsonParsers#parseCalendarInfo) reads the reply; {@link #of} copies a parsed one.
 */
public class CalendarInfo extends app.bank.client.model.calendar.CalendarInfo {

    private static final long serialVersionUID = 1L;

    /** A FenbeRia calendar with the values of {@code parsed}, or null when parsed is null. */
    public static CalendarInfo of(app.bank.client.model.calendar.CalendarInfo parsed) {
        if (parsed == null) {
            return null;
        }
        CalendarInfo info = new CalendarInfo();
        copyFields(parsed, info, app.bank.client.model.calendar.CalendarInfo.class);
        return info;
    }

    static void copyFields(Object from, Object to, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
