package app.core.data.model.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The payment calendar of a payee or a transfer: the days that can be chosen, with the delivery
 * options of each day (keyed by {@link CalendarArgs#dateKey(Date)}), and the date range.
 */
public class CalendarData implements Serializable {

    /** The day the calendar opens on. */
    public Date defaultDate;
    public Date selectedDate;
    public Date startDate;
    public Date minDate;
    public Date maxDate;

    /** The days that can be chosen, as yyyyMMdd keys. */
    public HashSet<String> availableDates;

    /** The delivery options of each day. */
    public HashMap<Integer, ArrayList<DeliveryOption>> deliveryOptions;

    /** The expedited delivery options of each day. */
    public HashMap<Integer, ArrayList<DeliveryOption>> secondary;

    /** The other values of the calendar reply (the payee's details). */
    public HashMap<String, String> payeeDetails;
}
