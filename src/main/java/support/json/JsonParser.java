package support.json;

import app.core.api.model.billpay.BillPayment;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.ui.util.UiHelper;
import support.api.ApiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment calendar of the calendar replies. A calendar holds the delivery options
 * "standard" and "expedited": [{"id", "name", "description", "fee", "send_date", "deliver_date"}] (dates MM/dd/yyyy).
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * The options of one list by day: the send day when bySendDate is set, else the delivery day.
     *
     * @param required   the list must be present
     * @param expedited  read "expedited" instead of "standard"
     * @param withFees   read the fees (else every option is free)
     * @param bySendDate the calendar marks the send day
     */
    public static HashMap<Integer, ArrayList<DeliveryOption>> parseCalendar(boolean required, JSONObject json,
            boolean expedited, boolean withFees, boolean bySendDate) throws JSONException {
        String key = expedited ? "expedited" : "standard";
        JSONArray options = required ? json.getJSONArray(key) : json.optJSONArray(key);
        HashMap<Integer, ArrayList<DeliveryOption>> calendar = new HashMap<>();
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject item = options.getJSONObject(i);
            DeliveryOption option = new DeliveryOption();
            option.id = item.getString("id");
            option.name = option.label = UiHelper.optStringOrNull(item, "name");
            option.description = UiHelper.optStringOrNull(item, "description");
            BigDecimal fee = withFees ? MoneyParser.parse(UiHelper.optStringOrNull(item, "fee")) : null;
            option.fee = fee != null ? fee : BigDecimal.ZERO;
            option.estimatedSendDate = DateFormatter.parse(UiHelper.optStringOrNull(item, "send_date"));
            option.deliveryDate = DateFormatter.parse(UiHelper.optStringOrNull(item, "deliver_date"));
            option.date = bySendDate ? option.estimatedSendDate : option.deliveryDate;
            option.sendDateKey = DateFormatter.toDateKey(option.estimatedSendDate);
            option.deliveryDateKey = DateFormatter.toDateKey(option.deliveryDate);
            option.usesSendDate = bySendDate;
            if (option.date == null) {
                continue;
            }
            int day = CalendarArgs.dateKey(option.date);
            ArrayList<DeliveryOption> ofDay = calendar.get(day);
            if (ofDay == null) {
                ofDay = new ArrayList<>();
                calendar.put(day, ofDay);
            }
            ofDay.add(option);
        }
        return calendar;
    }

    /** The days of the standard list of a calendar, as yyyyMMdd keys of their delivery days. */
    public static Set<String> parseHolidays(JSONObject json) throws JSONException {
        Set<String> days = new HashSet<>();
        fillHolidays(parseCalendar(false, json, false, false, false), days, false);
        return days;
    }

    /** Adds the day keys of every option: its send day when bySendDate is set, else its delivery day. */
    public static void fillHolidays(HashMap<Integer, ArrayList<DeliveryOption>> calendar, Set<String> days, boolean bySendDate) {
        for (ArrayList<DeliveryOption> options : calendar.values()) {
            for (DeliveryOption option : options) {
                String day = bySendDate ? option.sendDateKey : option.deliveryDateKey;
                if (day != null) {
                    days.add(day);
                }
            }
        }
    }

    /**
     * Fills a payment from its details (an entry of billpaymentHistory, see
     * ApiHelper#fillBillPayment), its send and delivery dates included: the payment's review shows them.
     */
    public static void fillBillPayment(BillPayment payment, JSONObject json, boolean withHistory) throws JSONException {
        ApiHelper.fillBillPayment(payment, json, null);
    }
}
