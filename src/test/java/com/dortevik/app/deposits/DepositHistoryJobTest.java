/*
 * Logs in through the springboard's deposit entry, opens the seeded $250.00 deposit's review and
 * checks the value shown under each label.
 */
package com.dortevik.app.deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.deposits.activity.ReviewDepositActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The deposits made with the app: the list, and a deposit's review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1200dp")
public class DepositHistoryJobTest {

    @Test
    public void aDepositOfTheListShowsItsReview() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Deposit", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("$250.00"), 20000));
            app.pressItem("recycler_view", "$250.00");
            assertTrue(app.waitFor(() -> app.current instanceof ReviewDepositActivity, 10000));
            app.settle();
            List<String> shown = app.texts();
            // texts() lists the shown text in screen order, so each value is the entry right after
            // its label; a missing label gives index -1, which reads entry 0 and fails the
            // compare.
            assertEquals("$250.00", shown.get(shown.indexOf("Amount") + 1));
            assertEquals("*3456", shown.get(shown.indexOf("Account") + 1));
            // The seed dates the deposit eight days before the run, so the expected MM/dd/yyyy
            // text is computed from today.
            assertEquals(DateTimeFormatter.ofPattern("MM/dd/yyyy").format(LocalDate.now().minusDays(8)), shown.get(shown.indexOf("Date") + 1));
            assertEquals("Pending", shown.get(shown.indexOf("Status") + 1));
            assertEquals("RDC900", shown.get(shown.indexOf("Reference ID") + 1));
        }
    }
}
