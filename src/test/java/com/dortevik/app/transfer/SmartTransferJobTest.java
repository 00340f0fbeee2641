/*
 * Drives the app through AppDriver against its test server. It logs in, sets up a "Rises above"
 * smart transfer from checking to savings, and checks what the sweep did to the server's balances.
 * It then edits the target and deletes the transfer. Checking's available $2,446.25 over the
 * $2,000.00 target moves $446.25, so checking's balance drops to 2,004.50 and savings rises to
 * 10,696.25. The review helper opens the sweep from the tab's list and runs before both the edit
 * and the delete.
 */
package com.dortevik.app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferEditActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferReviewActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;

/** A smart transfer on the Smart Transfers tab: set up (it sweeps at once), edited from its review, then deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SmartTransferJobTest {

    @Test
    public void aSmartTransferSweepsCheckingAndIsEditedAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Smart Transfers"), 20000));
            app.pressItem("sliding_tabs", "Smart Transfers");
            app.settle();
            app.press("parallax_button_2");
            // The failure message lists the current activity and its texts, so a failed wait shows
            // where the app ended up.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof SmartTransferCreateActivity, 20000));
            app.settle();
            app.type("currency", "2000");
            app.pressItem("value@3", "Rises above");
            app.press("btn_next");
            app.settle();
            // Only the condition was chosen, so both account pickers still hold the same account
            // and the next step is refused with this message. Picking savings in the following
            // picker clears it.
            assertTrue(app.texts().contains("The monitored account and the transfer account must be different."));
            app.pressText("OK");
            app.pressItem("value@4", "High Yield Savings *4321");
            app.settle();
            app.press("btn_next");
            assertTrue(app.waitFor(() -> app.current instanceof SmartTransferSubmitActivity, 10000));
            app.settle();
            app.press("action_more");

            // Checking's available $2,446.25 rises above $2,000.00: the excess goes to savings.
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Rises above"), 20000));
            // The test keeps this one Bank object, and the sweep target and the empty sweep list
            // checked after the edit and the delete are read from it too.
            Bank bank = app.server.bank();
            assertEquals(new BigDecimal("2004.50"), bank.accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("10696.25"), bank.accounts.get("1000654321").balance);

            review(app);
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof SmartTransferEditActivity, 10000));
            app.settle();
            app.type("currency", "2400");
            app.press("btn_next");
            assertTrue(app.waitFor(() -> app.current instanceof SmartTransferSubmitActivity, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("$2,400.00"), 20000));
            // BigDecimal.equals compares scale, so the stored target must be exactly 2400 with no
            // decimals; 2400.00 would fail.
            assertEquals(new BigDecimal("2400"), bank.sweeps.get(0).target);

            review(app);
            app.press("action_main");
            app.pressText("Delete");
            // The list no longer showing the condition label means the sweep is gone from the
            // screen; the server's sweep list is checked right after.
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && !app.texts().contains("Rises above"), 20000));
            assertTrue(bank.sweeps.isEmpty());
        }
    }

    /**
     * Opens the sweep's review by tapping its "Rises above" entry in the tab's pager and waits for
     * the review screen. From there callers press action_more to edit or action_main to reach
     * Delete.
     */
    private static void review(AppDriver app) {
        app.settle();
        app.pressItem("viewpager", "Rises above");
        assertTrue(app.waitFor(() -> app.current instanceof SmartTransferReviewActivity, 10000));
        app.settle();
    }
}
