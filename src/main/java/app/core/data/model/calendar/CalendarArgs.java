package app.core.data.model.calendar;

import android.os.Bundle;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Settings of the delivery calendar dialog (DeliveryCalendarDialog reads them from the bundle
 * {@link #toBundle()} makes): the selectable range, the days that can or cannot be picked (as
 * {@link #DATE_KEY_FORMAT} keys), the initial date and the delivery options per day.
 * The screens fill it under several names (minDate, holidays, selectedDate, ...); toBundle folds
 * those into the fields the dialog reads.
 */
public class CalendarArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Day keys: "20240115"; {@link DeliveryOption#dateKey(String)} turns one into an int. */
    public static final DateFormat DATE_KEY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static final String EXTRA_CONFIGURATION = "com.dortevik.extra.CONFIGURATION";

    // What the dialog reads.
    public Date initialDate;
    public DeliveryOption initialDeliveryOption;
    public Date minimumDay;
    public Date maximumDay;
    public HashSet<String> enabledDates;
    public HashSet<String> disabledDates;
    public boolean excludeSaturdays;
    public boolean excludeSundays;
    public HashMap<Integer, ArrayList<DeliveryOption>> deliveryOptions;
    public HashMap<String, Date> predictedDeliveryDates;
    public Date suggestedDate;
    public DeliveryOption suggestedDeliveryOption;

    // The same settings under the names the screens give them.
    public Date selectedDate;
    public Date selection;
    public Date startDate;
    public Date defaultDate;
    public Date endDate;
    public Date minDate;
    public Date maxDate;
    public DeliveryOption deliveryOption;
    public DeliveryOption selectedOption;
    public Collection<?> availableDates;
    public Collection<?> availableDays;
    public Collection<?> dates;
    public Collection<?> holidays;
    public Collection<?> blockedDates;
    public Collection<?> nonBusinessDays;
    public boolean disableSaturday;
    public boolean disableSunday;

    // Texts and data the dialog does not use; kept with the settings.
    public String title;
    public String subtitle;
    public String reference;
    public String cutoffLabel;
    public Serializable extras;
    /** The selectable days (a collection of yyyyMMdd keys or dates); folded into enabledDates. */
    public Serializable dateRules;
    /** The delivery options per day key (a HashMap like deliveryOptions); folded into it. */
    public Serializable options;

    public static int dateKey(Date date) {
        return DeliveryOption.dateKey(DATE_KEY_FORMAT.format(date));
    }

    /** The date at 00:00 of its day. */
    public Date convertDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date toSelection(Date date) {
        return convertDate(date);
    }

    public void setSelectedDate(Date date) {
        this.initialDate = date;
    }

    public void select(Date date) { setSelectedDate(date); }
    public void setStartDate(Date date) { setSelectedDate(date); }
    public void setDate(Date date) { setSelectedDate(date); }

    public void setMinDate(Date date) {
        this.minimumDay = date;
    }

    public void setEarliestDate(Date date) { setMinDate(date); }
    public void setMinimumDate(Date date) { setMinDate(date); }

    public void setMaxDate(Date date) {
        this.maximumDay = date;
    }

    /** From today to a year ahead, weekends allowed. */
    public void init() {
        Calendar calendar = Calendar.getInstance();
        minimumDay = convertDate(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        maximumDay = convertDate(calendar.getTime());
    }

    public void useDefaults() { init(); }
    public void applyDefaults() { init(); }

    /** The first day from date on that the calendar lets the user pick, or null within a year. */
    public Date firstAvailableDate(Date date) {
        resolve();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertDate(date));
        if (minimumDay != null && calendar.getTime().before(minimumDay)) {
            calendar.setTime(minimumDay);
        }
        for (int i = 0; i < 366; i++) {
            Date day = calendar.getTime();
            if (maximumDay != null && day.after(maximumDay)) {
                return null;
            }
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            String key = DATE_KEY_FORMAT.format(day);
            boolean weekend = (excludeSaturdays && weekday == Calendar.SATURDAY) || (excludeSundays && weekday == Calendar.SUNDAY);
            if (!weekend && (enabledDates == null || enabledDates.contains(key))
                    && (disabledDates == null || !disabledDates.contains(key))) {
                return day;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    private static HashSet<String> keys(HashSet<String> into, Collection<?> days) {
        if (days == null) {
            return into;
        }
        HashSet<String> result = into == null ? new HashSet<String>() : into;
        for (Object day : days) {
            if (day instanceof Date) {
                result.add(DATE_KEY_FORMAT.format((Date) day));
            } else if (day instanceof Calendar) {
                result.add(DATE_KEY_FORMAT.format(((Calendar) day).getTime()));
            } else if (day != null) {
                result.add(day.toString());
            }
        }
        return result;
    }

    private static <V> V first(V a, V b) {
        return a != null ? a : b;
    }

    /** Folds the screens' names into the fields the dialog reads. */
    @SuppressWarnings("unchecked")
    public CalendarArgs resolve() {
        initialDate = first(initialDate, first(selectedDate, first(selection, first(startDate, defaultDate))));
        initialDeliveryOption = first(initialDeliveryOption, first(deliveryOption, selectedOption));
        minimumDay = first(minimumDay, minDate);
        maximumDay = first(maximumDay, first(maxDate, endDate));
        enabledDates = keys(keys(keys(enabledDates, availableDates), availableDays), dates);
        if (dateRules instanceof Collection) {
            enabledDates = keys(enabledDates, (Collection<?>) dateRules);
        }
        if (deliveryOptions == null && options instanceof HashMap) {
            deliveryOptions = (HashMap<Integer, ArrayList<DeliveryOption>>) options;
        }
        disabledDates = keys(keys(keys(disabledDates, holidays), blockedDates), nonBusinessDays);
        excludeSaturdays |= disableSaturday;
        excludeSundays |= disableSunday;
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CONFIGURATION, resolve());
        return bundle;
    }

    public Bundle build() {
        return toBundle();
    }
}
