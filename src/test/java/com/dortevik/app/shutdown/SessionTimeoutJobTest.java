/*
 * Drives a logged-in app through one test: it opens Transfers, takes the alarm the app scheduled,
 * and runs the intent that alarm carries through the shutdown service by hand. It then reads the
 * server's session record for the last screen, the usage counts and the events, and advances the
 * main looper's clock to bring up the inactivity warning. After the warning's button pushes
 * lastSeen forward, more idle time must return the app to the springboard and empty the server's
 * sessions. The later checks read the same session object, so they rely on the server updating it
 * in place.
 */
package com.dortevik.app.shutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import bank.Bank;

/**
 * Session timeout and usage report: the app reports the screens used once a minute (its alarm); after four idle minutes it
 * warns, "Stay logged in" refreshes the session, and with no answer it logs out to the springboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SessionTimeoutJobTest {

    @Test
    public void theAppReportsItsUseWarnsKeepsTheSessionAndLogsOutWhenIdle() throws Exception {
        // try-with-resources closes the driver even when an assertion fails.
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Transfers");
            // The transfers screen must be showing before the report runs, or the report would
            // name another last screen.
            assertTrue(app.waitFor(() -> app.texts().contains("Smart Transfers"), 10000));

            // The minute's alarm starts the usage report.
            AlarmManager alarms = (AlarmManager) AppDriver.context().getSystemService(Context.ALARM_SERVICE);
            Intent report = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            // The service is created and its onHandleIntent is called directly on the test thread,
            // so the report has been sent before the server is read below.
            Robolectric.buildService(ShutdownService.class, report).create().get().onHandleIntent(report);
            // This is the first session in the server's map, and the checks below treat it as this
            // login's session.
            Bank.Session session = app.server.bank().sessions.values().iterator().next();
            assertEquals("transfers", session.lastScreen);
            assertTrue(session.screenUsage, session.screenUsage.contains("\"transfers\":1"));
            assertTrue(session.events.contains("accounts.json"));

            // Idling the main looper for four minutes of virtual time runs the delayed warning
            // without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertTrue(app.waitFor(() -> app.texts().contains("You will be logged out soon because of inactivity."), 10000));
            long seen = session.lastSeen;
            // A short real pause lets a clock-based lastSeen written by the refresh differ from
            // the value saved above.
            Thread.sleep(5);
            app.pressText("Stay logged in");
            assertTrue("the server kept the session", app.waitFor(() -> session.lastSeen > seen, 10000));

            // Five more idle minutes with no answer to the warning pass the logout point.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertTrue(app.waitFor(() -> app.current instanceof SpringboardActivity, 20000));
            assertTrue("the server ended the session", app.waitFor(() -> app.server.bank().sessions.isEmpty(), 10000));
        }
    }
}
