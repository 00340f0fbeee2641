package app.bank.client.model.calendar;

import app.core.data.model.calendar.DeliveryOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The calendar of a business or merchant payment: the date windows of each payment method, the
 * days that cannot be chosen and the cutoff of same-day payments. Read by
 * shared.parsing.JsonParsers#parseCalendarInfo.
 */
public class CalendarInfo implements Serializable {

    public Date initDate;
    public Date minDate;
    public Date maxDate;
    public Date newMinDate;
    public Date todayWithException;
    public Date startDate;
    public Date endDate;
    public Date earliestStartDate;
    public Date latestEndDate;
    public Date sameDayDate;
    public Date achCreditStartDate;
    public Date achCreditEndDate;
    public Date achDebitStartDate;
    public Date achDebitEndDate;
    public Date wireStartDate;
    public Date wireEndDate;
    public Date intlWireStartDate;
    public Date intlWireEndDate;

    public List<Date> holidays = new ArrayList<>();
    public List<Date> blockedDates = new ArrayList<>();
    public List<Date> nonBusinessDays = new ArrayList<>();
    /** The days a merchant accepts payments, as yyyyMMdd keys. */
    public List<String> availableDateKeys = new ArrayList<>();
    public HashMap<Integer, ArrayList<DeliveryOption>> deliveryOptions;

    public boolean disableSaturday;
    public boolean disableSunday;
    public String cutoffLabel;
    /** HH:mm:ss in {@link #timeZone}. */
    public String cutoffTime;
    public String timeZone;
    public String pastCutoffWarning;
    public String sameDayWarning;
    public String sameDayMessage;
    public String title;
    public String subtitle;
    public String reference;
    public HashMap<String, String> extras;
}
