/*
 * Tests that turn alert JSON into AlertSettings objects. Each alert gets its channel flags, its
 * limits and its time of day, and is also filed under the category whose id matches its group_id.
 * Limits are read only when their allow_ flag is set, and an allowed limit that is missing causes
 * a JSONException. The copy constructor gives an object that is equal to the original, and
 * changing the copy leaves the original as it was.
 */
package app.alerts.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.SparseArray;

import app.alerts.settings.AlertCategory;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.alerts.settings.PlainAlertCategory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alerts (alertsallcontent): each alert's channels, limits and time, filed under its group. */
@RunWith(RobolectricTestRunner.class)
public class AlertParserTest {

    /**
     * Builds the id-to-category lookup that parseAlerts files alerts into, with one
     * PlainAlertCategory for each id. With no ids the lookup is empty, so alerts are parsed but
     * filed nowhere.
     */
    private static SparseArray<AlertCategory> groups(int... ids) {
        SparseArray<AlertCategory> refs = new SparseArray<>();
        for (int id : ids) {
            PlainAlertCategory category = new PlainAlertCategory();
            category.setId(id);
            refs.put(id, category);
        }
        return refs;
    }

    @Test
    public void alertsCarryChannelsLimitsAndTime() throws Exception {
        // Only group 3 exists, so alert 11 (group_id 3) is filed there and alert 12, which has no
        // group_id, goes into no category.
        SparseArray<AlertCategory> refs = groups(3);
        // The JSON uses unquoted keys and single quotes, which org.json's lenient tokenizer
        // accepts.
        List<AlertSettings> alerts = AlertParser.parseAlerts(new JSONObject("{alerts:["
                + "{alert_id:11, alert_text:'Balance below', group_id:3, account_number:'123', email_enabled:true, sms_readonly:true,"
                + " allow_threshold:true, threshold_dollar_amount:'$1,500.25', allow_time_of_day:true, time_of_day:'07:30', time_zone:'EST'},"
                + "{alert_id:12, alert_text:'Large withdrawal', phone_enabled:true, push_notification_enabled:true,"
                + " allow_integer_threshold:true, integer_threshold:'1,250', allow_keyword:true, keyword:'ATM'}]}"), refs);
        assertEquals(2, alerts.size());
        AlertSettings balance = alerts.get(0);
        assertEquals(11, balance.alertId);
        assertEquals("123", balance.accountNumber);
        assertTrue(balance.isChannelEnabled(NotificationChannel2.EMAIL));
        // sms_readonly marks SMS as read-only but does not turn it on; read-only and enabled are
        // kept apart per channel.
        assertFalse(balance.isChannelEnabled(NotificationChannel2.SMS));
        assertFalse(balance.isChannelEnabled(NotificationChannel2.PUSH));
        assertTrue(balance.isChannelReadOnly(NotificationChannel2.SMS));
        assertFalse(balance.isChannelReadOnly(NotificationChannel2.EMAIL));
        // '$1,500.25' loses its dollar sign and grouping comma and becomes exactly 1500.25, scale
        // included, because BigDecimal.equals compares scale.
        assertEquals(new BigDecimal("1500.25"), balance.thresholdAmount);
        // '07:30' is read as 24-hour time: hour 7, minute 30.
        assertEquals(7, balance.timeOfDay.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, balance.timeOfDay.get(Calendar.MINUTE));
        assertEquals("EST", balance.timeZone);
        // The category holds the same object that was returned, not a copy, so edits to one show
        // in the other.
        assertSame(balance, refs.get(3).getAlerts().get(0));

        AlertSettings withdrawal = alerts.get(1);
        assertTrue(withdrawal.isChannelEnabled(NotificationChannel2.SMS));
        assertTrue(withdrawal.isChannelEnabled(NotificationChannel2.PUSH));
        // The integer limit '1,250' has its comma removed and becomes 1250.
        assertEquals(BigInteger.valueOf(1250), withdrawal.integerThreshold);
        assertEquals("ATM", withdrawal.keyword);
        // Fields that are missing stay null instead of getting defaults.
        assertNull(withdrawal.thresholdAmount);
        assertNull(withdrawal.accountNumber);
    }

    @Test
    public void limitsAreRequiredOnlyWhenAllowed() throws Exception {
        // The amount and the malformed time are both ignored because allow_threshold and
        // allow_time_of_day are absent; the text 'bad' is never parsed.
        AlertSettings plain = AlertParser.parseAlerts(new JSONObject(
                "{alerts:[{alert_text:'Login', threshold_dollar_amount:'5', time_of_day:'bad'}]}"), groups()).get(0);
        // A missing alert_id becomes 0.
        assertEquals(0, plain.alertId);
        assertNull(plain.thresholdAmount);
        assertNull(plain.timeZone);
        try {
            // allow_threshold is true but no amount is given, so parsing must fail instead of
            // leaving the limit null.
            AlertParser.parseAlerts(new JSONObject("{alerts:[{alert_text:'Deposit', allow_threshold:true}]}"), groups());
            fail("an allowed threshold must be sent");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void editedCopyDiffersAndLeavesTheOriginal() throws Exception {
        AlertSettings original = AlertParser.parseAlerts(new JSONObject(
                "{alerts:[{alert_id:5, alert_text:'Deposit', email_enabled:true, allow_threshold:true, threshold_dollar_amount:'100'}]}"),
                groups()).get(0);
        // The copy must compare equal field by field to the original before any change is made.
        AlertSettings copy = new AlertSettings(original);
        assertEquals(original, copy);
        copy.setChannelEnabled(NotificationChannel2.EMAIL, false);
        // Calling add on the copy's timeOfDay does not throw, so the copy holds a Calendar even
        // though the JSON gave no time.
        copy.timeOfDay.add(Calendar.HOUR_OF_DAY, 1);
        assertNotEquals(original, copy);
        // The original still has email on, which shows that the copy's channel state is separate
        // from it.
        assertTrue(original.isChannelEnabled(NotificationChannel2.EMAIL));
        AlertSettings other = new AlertSettings(original);
        // Changing only the amount already makes the two unequal, so equals takes thresholdAmount
        // into account.
        other.thresholdAmount = new BigDecimal("200");
        assertNotEquals(original, other);
    }
}
