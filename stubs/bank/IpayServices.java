// Stand-in for the bank's servers: iPay bill pay (impl RALTEVIA_IPAY): its options in billpayments, billpaymentdetails and updatepayee; its other calls are bill pay's shared services.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class IpayServices {
    /** iPay's frequencies by id, with their labels; Once does not repeat. */
    static final Map<String, String> FREQUENCIES = new LinkedHashMap<>();
    /** iPay's ids and labels of the ways a series ends, by the ids of bill pay's (TERMINATIONS). */
    static final Map<String, String[]> TERMINATIONS = new LinkedHashMap<>();

    static {
        FREQUENCIES.put("Once", "Once");
        FREQUENCIES.put("Weekly", "Weekly");
        FREQUENCIES.put("Monthly", "Monthly");
        TERMINATIONS.put("OneTime", new String[]{"OneTime", "One time"});
        TERMINATIONS.put("UntilCanceled", new String[]{"UntilCanceled", "Until cancelled"});
        TERMINATIONS.put("UntilTotalTransfersMade", new String[]{"UntilTotalPaymentsMade", "Number of payments"});
        TERMINATIONS.put("UntilButNotAfterDate", new String[]{"UntilEndDate", "End date"});
    }

    private IpayServices() {
    }

    static void register(BankServer server) {
        server.register("billpaymentdetails", true, IpayServices::details);
        server.register("updatepayee", true, FullBillPayServices::savePayee);
    }

    /**
     * Adds iPay's frequencyOptions, frequencyOptionParams (the day a weekly or monthly payment is sent on) and
     * terminateOptions to a billpayments reply.
     */
    static void options(JsonObject m) {
        m.add("frequencyOptions", BillPayServices.options(FREQUENCIES));
        JsonArray weekdays = new JsonArray();
        for (DayOfWeek d = DayOfWeek.MONDAY; d.compareTo(DayOfWeek.FRIDAY) <= 0; d = d.plus(1)) {
            weekdays.add(BillPayServices.option(String.valueOf(d.getValue()), d.getDisplayName(TextStyle.FULL, Locale.US)));
        }
        JsonArray monthDays = new JsonArray();
        for (int day = 1; day <= 28; day++) {
            monthDays.add(BillPayServices.option(String.valueOf(day), String.valueOf(day)));
        }
        JsonObject params = new JsonObject();
        params.add("Weekly", param("Day of the week", weekdays));
        params.add("Monthly", param("Day of the month", monthDays));
        m.add("frequencyOptionParams", params);
        JsonArray terminations = new JsonArray();
        TERMINATIONS.values().forEach(t -> terminations.add(BillPayServices.option(t[0], t[1])));
        m.add("terminateOptions", terminations);
    }

    private static JsonArray param(String label, JsonArray days) {
        JsonObject o = BillPayServices.option("day", label);
        o.add("options", days);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** Whether a recurring_params day ("[\"3\"]") lets a payment of that frequency be sent on the day. */
    static boolean onDay(String frequency, String params, LocalDate day) {
        String chosen = params == null ? "" : params.replaceAll("[^0-9]", "");
        if (chosen.isEmpty() || frequency == null) {
            return true;
        }
        int n = Integer.parseInt(chosen);
        return frequency.startsWith("Week") ? day.getDayOfWeek().getValue() == n
                : !frequency.startsWith("Month") || day.getDayOfMonth() == n;
    }

    /** billpayment_id: message {billpaymentHistory: [the payment]}. */
    static Reply details(Call call) {
        JsonArray history = new JsonArray();
        history.add(BillPayServices.paymentJson(BillPayServices.payment(call), true));
        JsonObject m = new JsonObject();
        m.add("billpaymentHistory", history);
        return Reply.ok(m);
    }
}
