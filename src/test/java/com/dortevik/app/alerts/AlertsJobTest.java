/*
 * Turns on email for one alert of the checking account and checks that the server stored it and
 * that a fresh load of that account's alerts shows it. The account list must offer checking and
 * savings but not the auto loan. emailOn reads the activity's adapter data by alert id instead of
 * inspecting views, so it reports the loaded settings and not a widget's state.
 */
package com.dortevik.app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;

/** Account alerts: the alerts of an account, one turned on by email, saved by the server and shown so after a reload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AlertsJobTest {

    @Test
    public void anAccountAlertTurnedOnStaysOn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Alerts");
            assertTrue(app.waitFor(() -> app.texts().contains("Account Alerts"), 10000));
            app.settle();
            app.pressItem("alerts_configure_alerts_list", "Account Alerts");

            assertTrue("the accounts open to alerts are listed",
                    app.waitFor(() -> app.current instanceof AlertGroupsDisplayActivity && app.texts().contains("Everyday Checking"), 10000));
            assertTrue(app.texts().contains("High Yield Savings"));
            assertFalse(app.texts().contains("Auto Loan"));
            app.pressItem("alerts_common_list", "Everyday Checking");

            assertTrue("the account's alerts show",
                    app.waitFor(() -> app.current instanceof AlertsDisplayActivity && app.texts().contains("A deposit posts"), 10000));
            // The expected text includes its trailing space, because texts() is matched exactly.
            assertTrue(app.texts().contains("Balance falls below $100.00 "));
            assertFalse(emailOn((AlertsDisplayActivity) app.current, 102));
            // Alert 102 sits in the second row; pressing its first method enables email, and the
            // server record must keep phone_enabled "false".
            app.press("alert_method1@2");
            app.settle();
            assertEquals("true", app.server.bank().alertSettings.get("jsmith/1000123456/102").get("email_enabled").getAsString());
            assertEquals("false", app.server.bank().alertSettings.get("jsmith/1000123456/102").get("phone_enabled").getAsString());

            // Finishing the screen and opening the account again forces a new load from the
            // server, instead of reusing the adapter already in memory.
            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof AlertGroupsDisplayActivity, 10000));
            app.pressItem("alerts_common_list", "Everyday Checking");
            assertTrue("the reloaded alerts show the one turned on",
                    app.waitFor(() -> app.current instanceof AlertsDisplayActivity && app.texts().contains("A deposit posts"), 10000));
            app.settle();
            assertTrue(emailOn((AlertsDisplayActivity) app.current, 102));
            // Alert 103 stays off, which shows that only the pressed alert changed.
            assertFalse(emailOn((AlertsDisplayActivity) app.current, 103));
        }
    }

    private static boolean emailOn(AlertsDisplayActivity screen, int alertId) {
        // The adapter's alerts list is what the screen loaded, so reading it checks the parsed
        // settings directly.
        for (AlertSettings alert : screen.adapter.alerts) {
            if (alert.alertId == alertId) {
                return alert.isChannelEnabled(NotificationChannel2.EMAIL);
            }
        }
        // A missing alert fails the test instead of reading as off.
        throw new AssertionError("no alert " + alertId);
    }
}
