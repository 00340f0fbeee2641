/*
 * Edits alert groups from the alerts home and checks each change in the bank's alertSettings map.
 * Keys take the form user/account/alertId, with the account left empty for non-account alerts such
 * as "jsmith//303". Bill pay reminders get a day of month and a time of day, and a payment alert
 * gets a dollar threshold and email through its snackbar. A locked security delivery is refused,
 * and card alerts are found under their card's group. openGroup walks from the home to the type
 * and then the group, saved waits for the server's record before reading a field, and
 * backToAlertsHome finishes screens until the home is on top.
 */
package com.dortevik.app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;

/**
 * Alert groups: bill pay reminders edited (day of month, time of day) and email turned on for the day's, a payment
 * alert's amount set through the enable dialog and email turned on from its snackbar, all shown changed when the groups
 * load again; a locked security delivery refused and another turned on; the card alerts of the alerts home grouped by
 * card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AlertGroupsJobTest {

    @Test
    public void billPaySecurityAndCardAlertsAreEdited() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Alerts");
            openGroup(app, "Bill Pay Alerts", "Reminders", "Remind me of my bills on day 1 of the month");
            app.pressItem("alerts_common_list", "Remind me of my bills on day 1 of the month");
            // Typing 15 into the picker and pressing Select saves integer_threshold as "15", and
            // the row's text changes to day 15.
            app.type("picker", "15");
            app.pressText("Select");
            assertTrue(app.waitFor(() -> app.texts().contains("Remind me of my bills on day 15 of the month"), 10000));
            app.pressItem("alerts_common_list", "Send my payment summary at 8:00 AM ET each day");
            // The 24-hour entry 18:30 is shown as 6:30 PM ET but stored as "18:30".
            app.type("timePicker", "18:30");
            app.pressText("OK");
            assertTrue(app.waitFor(() -> app.texts().contains("Send my payment summary at 6:30 PM ET each day"), 10000));
            assertEquals("15", saved(app, "jsmith//303", "integer_threshold"));
            assertEquals("18:30", saved(app, "jsmith//304", "time_of_day"));
            // The first row's first delivery method is email, per the trailing comment.
            app.press("alert_method1@1"); // email turned on for the day-of-month reminder, its day kept
            assertTrue(app.waitFor(() -> "true".equals(saved(app, "jsmith//303", "email_enabled")), 10000));
            // The day must survive the email save: if enabling email resent a default threshold,
            // this would read "1" instead of "15".
            assertEquals("15", saved(app, "jsmith//303", "integer_threshold"));
            assertTrue(app.texts().toString(), app.texts().contains("Remind me of my bills on day 15 of the month"));

            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof AlertGroupsDisplayActivity, 10000));
            app.pressItem("alerts_common_list", "Payments");
            assertTrue(app.waitFor(() -> app.texts().contains("A payment of more than $500.00 is scheduled"), 10000));
            app.pressItem("alerts_common_list", "A payment of more than $500.00 is scheduled");
            // The entry 750 is stored with two decimals as "750.00", and confirming it brings up
            // the snackbar that offers email.
            app.type("alert_value_entry", "750");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.texts().contains("Turn on email alerts?"), 10000));
            assertEquals("750.00", saved(app, "jsmith//302", "threshold_dollar_amount"));
            // The snackbar's text is itself the action pressed to turn email on for alert 302.
            app.pressText("Turn on email alerts?");
            assertTrue(app.waitFor(() -> "true".equals(saved(app, "jsmith//302", "email_enabled")), 10000));

            backToAlertsHome(app);
            // Reopening the group loads it from the server again, so seeing 6:30 PM proves the
            // time was kept there, not just on screen.
            openGroup(app, "Bill Pay Alerts", "Reminders", "Send my payment summary at 6:30 PM ET each day");
            assertTrue(app.texts().contains("Remind me of my bills on day 15 of the month"));

            backToAlertsHome(app);
            app.pressItem("alerts_configure_alerts_list", "Security Alerts");
            assertTrue(app.waitFor(() -> app.current instanceof AlertsDisplayActivity && app.texts().contains("A new device logs in"), 10000));
            app.press("alert_method1@1");
            // The locked method must answer with this message. Push on the second alert is then
            // turned on and saved under key 202.
            assertTrue(app.waitFor(() -> app.texts().contains("This delivery type cannot be changed for this alert."), 5000));
            app.press("alert_method3@2");
            assertEquals("true", saved(app, "jsmith//202", "push_notification_enabled"));

            backToAlertsHome(app);
            // Card alerts are grouped under the card's masked name, and the card status alert is
            // found inside that group.
            openGroup(app, "Card Alerts", "Debit Card *9876", "Card status");
            app.pressItem("alerts_common_list", "Card status");
            assertTrue(app.waitFor(() -> app.texts().contains("The card is turned on or off"), 10000));
        }
    }

    /** From the alerts home: the alert type, then its group, until the screen shows the text. */
    private static void openGroup(AppDriver app, String type, String group, String shown) {
        assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains(type), 10000));
        app.settle();
        app.pressItem("alerts_configure_alerts_list", type);
        assertTrue(app.waitFor(() -> app.current instanceof AlertGroupsDisplayActivity && app.texts().contains(group), 10000));
        app.pressItem("alerts_common_list", group);
        assertTrue(app.waitFor(() -> app.texts().contains(shown), 10000));
        app.settle();
    }

    /** The field of the alert the server saved under the key, once it has. */
    private static String saved(AppDriver app, String key, String field) {
        // The key appears only once the server has received a save, so reading before the wait
        // would hit a null record. The field is read as a JSON string.
        assertTrue(app.waitFor(() -> app.server.bank().alertSettings.containsKey(key), 10000));
        return app.server.bank().alertSettings.get(key).get(field).getAsString();
    }

    private static void backToAlertsHome(AppDriver app) {
        // Screens are finished one at a time, with a 300 ms pause whose result is ignored. The
        // pause lets the next activity come to the front before the class is checked again.
        while (!(app.current instanceof AuxiliaryBaseActivity)) {
            app.current.finish();
            app.waitFor(() -> false, 300);
        }
    }
}
