/*
 * Checks that the rating prompt stays hidden through the first transfers and appears after the
 * fifth, that its Rate button starts a store intent, and that the prompt count is stored in
 * default shared preferences. The transfers run through the transfer screens against the test
 * server, and the account balance the server holds is checked as well.
 */
package com.dortevik.app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.Duration;

/** Rate the app: after the fifth transfer the prompt shows, and Rate opens the app's page in the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class RatingJobTest {

    @Test
    public void fiveTransfersBringThePromptWhoseRateButtonOpensTheStore() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Transfers"), 20000));
            // Each pass sends 1.00 through the create and submit screens and returns to the
            // dashboard; the prompt must be absent at the start of every pass, the fifth included.
            for (int i = 1; i <= 5; i++) {
                assertTrue(!app.texts().contains("Rate the app"));
                app.press("parallax_button_1");
                assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
                app.settle();
                app.type("currency", "1.00");
                app.press("button_done");
                assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
                app.settle();
                app.press("action_more");
                assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));
                app.settle();
            }
            // Advances the main looper's clock by two seconds so that delayed work posted to it
            // can run before the prompt is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(app.waitFor(() -> app.texts().contains("Do you enjoy the app? Please rate it."), 10000));
            assertEquals(new BigDecimal("2445.75"), app.server.bank().accounts.get("1000123456").balance);

            app.pressText("Rate");
            Intent store = null;
            // Drains every started activity intent and keeps the last one whose data uses the
            // market scheme, so other activities started along the way are ignored.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                store = started.getData() != null && "market".equals(started.getData().getScheme()) ? started : store;
            }
            assertEquals("market://details?id=com.dortevik.firstunited", String.valueOf(store.getData()));
            // Read with a default of 0, so a missing key fails the check.
            assertEquals("the prompt is counted", 1, PreferenceManager.getDefaultSharedPreferences(AppDriver.context())
                    .getInt("com.dortevik.ratings.prefs.request_count_total", 0));
        }
    }
}
