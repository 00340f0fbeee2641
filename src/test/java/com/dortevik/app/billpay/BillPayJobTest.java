/*
 * Drives the app end to end under Robolectric through an AppDriver, which exposes the screens and
 * an in-process bank server that the tests can both seed and inspect. One test fills in a payment,
 * submits it, and then checks the server's single new record and the rating counter in shared
 * preferences. The other test adds a scheduled payment directly to the server before logging in,
 * then cancels it from its review screen. Each test opens its driver in try-with-resources, so the
 * driver is closed even when an assertion fails.
 */
package com.dortevik.app.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.billpay.activity.BillPayCreateActivity;
import com.dortevik.app.billpay.activity.BillPayReviewActivity;
import com.dortevik.app.billpay.activity.BillPaySubmitActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;

import bank.Payment;

/**
 * Basic bill pay: a payment with its form, delivery calendar, confirmation and the server's record; a scheduled payment
 * in the history, cancelled from its review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class BillPayJobTest {

    @Test
    public void aPaymentToASeededPayeeIsScheduled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Bill Pay", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Metro Water"), 20000));

            // The dashboard's first parallax button opens the payment form, and the wait above
            // makes sure the payee list has loaded first.
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof BillPayCreateActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("City Power & Light - Electric *4421"));
            app.type("currency", "40.00");
            app.press("button_done");
            // Pressing done before any send date is picked must fail validation, which shows the
            // form needs a date before the calendar is used.
            assertTrue("no send date yet", app.waitFor(() -> app.texts().contains("The date is not valid."), 5000));
            app.press("text_input_end_icon");
            assertTrue("the delivery calendar opens", app.waitFor(() -> app.texts().contains("Done"), 10000));
            // The calendar's OK accepts its preselected day, and the delivery speed is read at
            // once with no wait.
            app.press("button_ok");
            assertTrue(app.texts().contains("Standard (3 business days)"));
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof BillPaySubmitActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("$40.00"));
            assertTrue(app.texts().contains("Everyday Checking *3456"));
            assertTrue(app.texts().contains("City Power & Light - Electric *4421"));
            // On the confirm screen action_more submits the payment, and the test waits for the
            // dashboard before it reads the server.
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));

            assertEquals(1, app.server.bank().billPayments.size());
            Payment payment = app.server.bank().billPayments.get(0);
            assertEquals(new BigDecimal("40.00"), payment.amount);
            assertEquals("P1", payment.payee.get("id").getAsString());
            // The confirm screen showed *3456, which is the tail of this account number,
            // 1000123456.
            assertEquals("1000123456", payment.from.number);
            // The count defaults to 0 when the key is absent, so a payment that skipped the
            // counter fails on the value instead of throwing.
            assertEquals("the payment counts toward the rating prompt", 1, PreferenceManager
                    .getDefaultSharedPreferences(AppDriver.context()).getInt("com.dortevik.ratings.prefs.event_count", 0));
        }
    }

    @Test
    public void aScheduledPaymentIsCancelledFromItsReview() throws Exception {
        try (AppDriver app = new AppDriver()) {
            Payment scheduled = new Payment();
            scheduled.id = "BP900";
            scheduled.uid = "jsmith";
            scheduled.payee = app.server.bank().user("jsmith").payees.get(1).getAsJsonObject();
            scheduled.from = app.server.bank().account("1000123456");
            scheduled.amount = new BigDecimal("62.50");
            // The payment is dated a week ahead, so it is still in the future and shows under the
            // scheduled heading.
            scheduled.date = LocalDate.now().plusDays(7);
            // It is added to the server before login, so the first history load already includes
            // it.
            app.server.bank().billPayments.add(scheduled);
            app.logInToDashboard();
            app.openMenuItem("Bill Pay");
            assertTrue(app.waitFor(() -> app.texts().contains("Scheduled"), 20000));
            assertTrue(app.texts().containsAll(Arrays.asList("City Power & Light - Electric", "*4421", "Metro Water", "*5102", "$62.50")));

            // The scheduled payment is opened from its payee's row in the history list.
            app.pressItem("recycler_view@2", "Metro Water");
            assertTrue(app.waitFor(() -> app.current instanceof BillPayReviewActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("Metro Water *5102"));
            // contains compares whole strings, and the failure message prints the full list so the
            // stray label can be seen.
            assertFalse(app.texts().toString(), app.texts().contains("1")); // the cancel label names the button
            app.press("action_main");
            app.pressText("Confirm");

            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Your payment of $62.50 to Metro Water is cancelled."), 20000));
            // The amount's disappearance is awaited separately from the message, and the server is
            // checked only after the list has dropped the amount.
            assertTrue(app.waitFor(() -> !app.texts().contains("$62.50"), 10000));
            assertTrue(app.server.bank().billPayments.isEmpty());
        }
    }
}
