/*
 * Logs in to the Transfers dashboard with sweep transfers off and creates a weekly transfer of
 * four occurrences with a memo. It follows the one server transfer object through an amount edit,
 * a skip of the next occurrence, and the cancelling of the rest. Each round opens the series
 * through the review helper from the dashboard pager. Checks compare the object's amount,
 * startDate and remaining with values computed from today, and read the checking balance after the
 * first occurrence.
 */
package com.dortevik.app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferReviewActivity;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;

import bank.TransferServices;

/** A weekly transfer on the standard transfers screen: made with the recurrence editor, edited, one occurrence and then the series cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class ScheduledTransferJobTest {

    @Test
    public void aWeeklyTransferIsEditedAndCancelled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The flag is set before launch so the app reads it when it starts.
            app.setFlag("is_sweep_transfers_enabled_bol", false);
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Transfers"), 20000));
            app.settle();
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
            app.settle();
            app.type("currency", "25.00");
            app.pressItem("value@3", "Weekly");
            app.settle();
            app.pressItem("value@4", "A number of transfers");
            app.settle();
            app.type("layout_wrapper@3", "4");
            app.press("button_done");
            app.settle();
            // Done without a memo stays on the create screen and shows the error, and the memo is
            // typed only after that check.
            assertTrue("a recurring transfer needs its memo", app.current instanceof TransferCreateActivity
                    && app.texts().contains("This field is required."));
            app.type("layout_wrapper@4", "Rent share");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
            app.settle();
            // Scrolling brings the Ends row into view so its texts are among those read.
            app.scrollTo("template_list", "Ends");
            assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Frequency", "Weekly", "Ends", "4")));
            app.press("action_more");

            // The first of four moves today; the rest wait, a week apart.
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Repeats Weekly"), 20000));
            // BigDecimal equals also compares scale, so the balance must read exactly 2425.75 with
            // two decimals.
            assertEquals(new BigDecimal("2425.75"), app.server.bank().accounts.get("1000123456").balance);
            // The series is the first transfer on the server, and the later checks read this same
            // object as it changes.
            TransferServices.Transfer series = app.server.bank().transfers.get(0);
            assertEquals(LocalDate.now().plusWeeks(1), series.startDate);
            // Four occurrences less the one made today leave 3.
            assertEquals(Integer.valueOf(3), series.remaining);

            review(app);
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
            app.settle();
            app.type("currency", "30.00");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity
                    && app.texts().contains("Your transfer of $30.00 is updated."), 20000));
            // The edit changes the amount on the stored object and not on a new transfer.
            assertEquals(new BigDecimal("30.00"), series.amount);

            review(app);
            app.press("action_main");
            app.press("template_action@1"); // the next transfer only
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));
            // Skipping one occurrence moves the start a further week and takes remaining from 3 to
            // 2.
            assertEquals(LocalDate.now().plusWeeks(2), series.startDate);
            assertEquals(Integer.valueOf(2), series.remaining);

            review(app);
            app.press("action_main");
            app.press("template_action@2"); // all future transfers
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && !app.texts().contains("Repeats Weekly"), 20000));
            // Cancelling all future transfers removes the object from the server's list.
            assertTrue(!app.server.bank().transfers.contains(series));
        }
    }

    /**
     * Settles first so the pager is ready, presses the page that shows the series, and waits for
     * its review screen.
     */
    private static void review(AppDriver app) {
        app.settle();
        app.pressItem("viewpager", "Repeats Weekly");
        assertTrue(app.waitFor(() -> app.current instanceof TransferReviewActivity, 10000));
        app.settle();
    }
}
