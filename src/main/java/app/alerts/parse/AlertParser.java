/*
 * Turns a JSON response holding an "alerts" array into AlertSettings objects, one per array entry,
 * kept in array order. Each entry's flags, channel states and optional fields are copied onto a
 * new alert, and its allow flags decide which of the money threshold, integer threshold and
 * time-of-day values must be present and get parsed. An alert with a group_id is also appended to
 * the matching category in refs, so the categories and the returned list hold the same objects.
 * CHANNEL_KEYS supplies the JSON key pair read for each channel.
 */
package app.alerts.parse;

import android.util.Pair;
import android.util.SparseArray;

import app.alerts.settings.AlertCategory;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertParser {
    /**
     * Pairs each channel with the JSON key of its enabled flag (first) and read-only flag
     * (second); parseAlerts reads both keys for every channel in this map, so a channel left out
     * here is never set on parsed alerts.
     */
    public static final Map<NotificationChannel2, Pair<String, String>> CHANNEL_KEYS = new EnumMap<>(NotificationChannel2.class);

    static {
        // Keys of the "enabled" and "read-only" flags for each channel
        CHANNEL_KEYS.put(NotificationChannel2.EMAIL, Pair.create("email_enabled", "email_readonly"));
        CHANNEL_KEYS.put(NotificationChannel2.SMS, Pair.create("phone_enabled", "sms_readonly"));
        CHANNEL_KEYS.put(NotificationChannel2.PUSH, Pair.create("push_notification_enabled", "push_notification_readonly"));
    }

    /**
     * @param response JSONObject response to parse and iterate over
     * @param refs     A map of group IDs to AlertCategories
     * @return A list of AlertSettings (alerts)
     * @throws JSONException              if parsing fails
     * @throws java.text.ParseException   if threshold or time of day parsing fails
     * @throws NullPointerException       if group ID in response does not match a ref ID
     */
    public static ArrayList<AlertSettings> parseAlerts(JSONObject response, SparseArray<AlertCategory> refs) throws ParseException, JSONException {
        // getJSONArray throws JSONException when "alerts" is absent or not an array, so the whole
        // parse fails instead of returning an empty list.
        final JSONArray alertsArr = response.getJSONArray("alerts");
        final ArrayList<AlertSettings> alerts = new ArrayList<>();
        for (int i = 0; i != alertsArr.length(); ++i) {
            final JSONObject alertObj = alertsArr.getJSONObject(i);
            final AlertSettings alert = new AlertSettings();
            alert.accountNumber = UiHelper.optStringOrNull(alertObj, "account_number");
            // optInt yields 0 when alert_id is missing, while alert_text below is required and
            // getString throws without it.
            alert.alertId = alertObj.optInt("alert_id");
            alert.alertText = alertObj.getString("alert_text");
            alert.allowKeyword = alertObj.optBoolean("allow_keyword");
            alert.allowThreshold = alertObj.optBoolean("allow_threshold");
            alert.allowTimeOfDay = alertObj.optBoolean("allow_time_of_day");
            alert.allowIntegerThreshold = alertObj.optBoolean("allow_integer_threshold");

            for (NotificationChannel2 channel : CHANNEL_KEYS.keySet()) {
                final Pair<String, String> keys = CHANNEL_KEYS.get(channel);
                // optBoolean yields false for a missing key, so an absent flag reads as disabled
                // and editable.
                final boolean enabled = alertObj.optBoolean(keys.first);
                alert.setChannelEnabled(channel, enabled);
                final boolean readOnly = alertObj.optBoolean(keys.second);
                alert.channelReadOnly.put(channel, readOnly);
            }

            // The alert joins its category before its remaining fields are filled in; because the
            // category holds the same object, it still sees the final values.
            if (!alertObj.isNull("group_id")) {
                AlertCategory category = refs.get(alertObj.getInt("group_id"));
                category.getAlerts().add(alert);
            }

            alert.keyword = UiHelper.optStringOrNull(alertObj, "keyword");
            if (alert.allowThreshold) {
                // threshold_dollar_amount is only required when allowThreshold is set; otherwise
                // thresholdAmount stays null.
                alert.thresholdAmount = MoneyParser.parse(alertObj.getString("threshold_dollar_amount"));
            }
            if (alert.allowIntegerThreshold) {
                // Locale.US fixes comma grouping and integer-only parsing stops at a decimal
                // point, so "1,500" gives 1500 and "12.7" gives 12.
                final NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.US);
                final Number integerThreshold = formatter.parse(alertObj.getString("integer_threshold"));
                alert.integerThreshold = BigInteger.valueOf(integerThreshold.longValue());
            }

            if (alert.allowTimeOfDay) {
                // Only hour and minute are copied, e.g. "07:30" sets HOUR_OF_DAY 7 and MINUTE 30
                // on alert.timeOfDay, keeping the date and seconds that Calendar was created with.
                final SimpleDateFormat timeOfDayFmt = new SimpleDateFormat("HH:mm", Locale.US);
                final Calendar time = DateFormatter.toCalendar(timeOfDayFmt.parse(alertObj.getString("time_of_day")));
                final int hour = time.get(Calendar.HOUR_OF_DAY);
                final int minute = time.get(Calendar.MINUTE);

                alert.timeOfDay.set(Calendar.HOUR_OF_DAY, hour);
                alert.timeOfDay.set(Calendar.MINUTE, minute);
                // time_zone is read only for time-of-day alerts, so other alerts keep a null
                // timeZone.
                alert.timeZone = UiHelper.optStringOrNull(alertObj, "time_zone");
            }
            alerts.add(alert);
        }
        return alerts;
    }
}
