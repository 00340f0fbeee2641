package shared.parsing;

import app.bank.client.model.calendar.CalendarInfo;
import app.bank.client.model.identity.AccountId;
import app.core.util.format.DateFormatter;
import app.core.api.request.PaymentParseContext;
import app.model.payee.Payment;
import app.ui.util.UiHelper;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NavigationPolicy;
import support.json.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers of records that several replies share.
 */
public final class JsonParsers {

    private JsonParsers() {
    }

    /** The address keys address1, address2, city, state and zip_code of an object; absent keys stay null. */
    public static Address2 parseAddress(JSONObject json) {
        Address2 address = new Address2();
        address.street = UiHelper.optStringOrNull(json, "address1");
        address.unit = UiHelper.optStringOrNull(json, "address2");
        address.city = UiHelper.optStringOrNull(json, "city");
        address.state = UiHelper.optStringOrNull(json, "state");
        address.zipCode = UiHelper.optStringOrNull(json, "zip_code");
        return address;
    }

    /** A bill pay frequency option {"id": "Monthly", "label": "Monthly"}. */
    public static Frequency parseFrequency(JSONObject json) throws JSONException {
        return new Frequency(new FrequencyParser("id", "label").parseFrequency(json));
    }

    /**
     * A termination option {"id": "UntilTotalTransfersMade", "label": "Number of payments"}: the known
     * type of that id, labelled; null for an id the app does not know.
     */
    public static NavigationPolicy.TerminationType parseTerminationType(JSONObject json) throws JSONException {
        AccountId id = new AccountId(json.getString("id"));
        for (NavigationPolicy.TerminationType type : NavigationPolicy.TerminationType.values()) {
            if (type.identifier.equals(id)) {
                type.label = json.getString("label");
                return type;
            }
        }
        return null;
    }

    /** The payments of the payee of ctx (picture pay payment objects, with or without their details). */
    public static List<Payment> parsePayments(JSONArray array, boolean withDetails, PaymentParseContext ctx) throws JSONException {
        List<Payment> payments = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Payment payment = Payment.fromJson(array.getJSONObject(i));
            payment.payee = ctx.payee;
            payments.add(payment);
        }
        return payments;
    }

    /**
     * A payment calendar: the dates (MM/dd/yyyy) init_date, min_date, max_date, new_min_date,
     * today_with_exception, start_date, end_date, earliest_start_date, latest_end_date,
     * same_day_date and the start/end dates of ach_credit, ach_debit, wire and intl_wire; the date
     * lists holidays, blocked_dates, non_business_days; available_dates (yyyyMMdd); the delivery
     * options (JsonParser "standard"); disable_saturday, disable_sunday; the texts cutoff_label,
     * cutoff_time (HH:mm:ss), time_zone, past_cutoff_warning, same_day_warning, same_day_message,
     * title, subtitle, reference; extras (object of texts).
     */
    public static CalendarInfo parseCalendarInfo(JSONObject json) throws JSONException {
        CalendarInfo info = new CalendarInfo();
        info.initDate = date(json, "init_date");
        info.minDate = date(json, "min_date");
        info.maxDate = date(json, "max_date");
        info.newMinDate = date(json, "new_min_date");
        info.todayWithException = date(json, "today_with_exception");
        info.startDate = date(json, "start_date");
        info.endDate = date(json, "end_date");
        info.earliestStartDate = date(json, "earliest_start_date");
        info.latestEndDate = date(json, "latest_end_date");
        info.sameDayDate = date(json, "same_day_date");
        info.achCreditStartDate = date(json, "ach_credit_start_date");
        info.achCreditEndDate = date(json, "ach_credit_end_date");
        info.achDebitStartDate = date(json, "ach_debit_start_date");
        info.achDebitEndDate = date(json, "ach_debit_end_date");
        info.wireStartDate = date(json, "wire_start_date");
        info.wireEndDate = date(json, "wire_end_date");
        info.intlWireStartDate = date(json, "intl_wire_start_date");
        info.intlWireEndDate = date(json, "intl_wire_end_date");
        dates(json.optJSONArray("holidays"), info.holidays);
        dates(json.optJSONArray("blocked_dates"), info.blockedDates);
        dates(json.optJSONArray("non_business_days"), info.nonBusinessDays);
        JSONArray keys = json.optJSONArray("available_dates");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            info.availableDateKeys.add(keys.getString(i));
        }
        info.deliveryOptions = JsonParser.parseCalendar(false, json, false, true, false);
        info.disableSaturday = json.optBoolean("disable_saturday");
        info.disableSunday = json.optBoolean("disable_sunday");
        info.cutoffLabel = UiHelper.optStringOrNull(json, "cutoff_label");
        info.cutoffTime = UiHelper.optStringOrNull(json, "cutoff_time");
        info.timeZone = UiHelper.optStringOrNull(json, "time_zone");
        info.pastCutoffWarning = UiHelper.optStringOrNull(json, "past_cutoff_warning");
        info.sameDayWarning = UiHelper.optStringOrNull(json, "same_day_warning");
        info.sameDayMessage = UiHelper.optStringOrNull(json, "same_day_message");
        info.title = UiHelper.optStringOrNull(json, "title");
        info.subtitle = UiHelper.optStringOrNull(json, "subtitle");
        info.reference = UiHelper.optStringOrNull(json, "reference");
        JSONObject extras = json.optJSONObject("extras");
        info.extras = extras == null ? null : new HashMap<>(UiHelper.toStringMap(extras));
        return info;
    }

    private static Date date(JSONObject json, String key) {
        return DateFormatter.parse(UiHelper.optStringOrNull(json, key));
    }

    private static void dates(JSONArray array, List<Date> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            Date day = DateFormatter.parse(array.getString(i));
            if (day != null) {
                into.add(day);
            }
        }
    }
}
