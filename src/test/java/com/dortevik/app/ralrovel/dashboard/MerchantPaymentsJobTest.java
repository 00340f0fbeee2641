/*
 * Drives the merchant payments screens through AppDriver against the test server, checking both
 * what the screens show and what the server's RalroVel services record. Each test opens its own
 * driver in try-with-resources, then logs in and opens Invoices, either directly or through
 * openInvoices, which waits for a named payee. The date tests share pickSpecificDate to work the
 * calendar dialog.
 */
package com.dortevik.app.ralrovel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;
import com.dortevik.app.ralrovel.activity.RalroVelViewCustomerDetails;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.RalroVelServices;

/**
 * Merchant payments (the menu's Invoices): the payments and customers tabs, payments filtered by amount, a merchant made a favourite, a payment's
 * invoice image in its details, and a pending payment cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class MerchantPaymentsJobTest {

    /**
     * Waits up to 20 seconds for the current activity to be an instance of screen, then settles;
     * on timeout the message carries the current activity and its texts, so the failure shows
     * where the flow stopped.
     */
    private static void shows(AppDriver app, Class<?> screen) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> screen.isInstance(app.current), 20000));
        app.settle();
    }

    @Test
    public void paymentsAndCustomersAreListedAndAPaymentIsCancelled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Invoices");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Ann Lee")
                    && app.texts().contains("Harbor Dental") && app.texts().contains("Dover Lawn Care"), 20000));
            app.settle();
            RalroVelServices stand = app.server.bank().ralroVel;

            // Amount filter from 50.00 to 100.00: Harbor Dental's payment must drop out while
            // Dover Lawn Care's stays listed.
            app.press("filter_button");
            app.press("switch_value");
            app.type("currency", "50.00");
            app.type("currency@2", "100.00");
            app.press("apply_button");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> !app.texts().contains("Harbor Dental"), 20000));
            assertTrue(app.texts().contains("Dover Lawn Care"));
            app.settle();

            // Adding a favourite from the payment's menu must reach the server, putting jsmith in
            // the first merchant's favoriteOf list.
            app.press("history_menu");
            app.pressText("Add to favorites");
            assertTrue("ralrovel_favorite", app.waitFor(() -> stand.merchants.get(0).favoriteOf.contains("jsmith"), 20000));

            app.press("history_menu");
            app.pressText("Details");
            shows(app, RalroVelReviewPayment.class);
            assertTrue(app.texts().toString(), app.texts().contains("INV-1201"));
            app.current.onBackPressed();
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));
            app.settle();

            app.press("history_menu");
            // Pressed twice, first on the menu item and then on the prompt that follows;
            // afterwards Dover Lawn Care must leave the list and the server must keep one payment.
            app.pressText("Cancel payment");
            app.pressText("Cancel payment");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> !app.texts().contains("Dover Lawn Care"), 20000));
            assertEquals(1, stand.payments.size());

            // Here recycler_view@2 is the customers list; Ann Lee's row opens
            // RalroVelViewCustomerDetails, which must show Lee Bakery.
            app.pressItem("recycler_view@2", "Ann Lee");
            shows(app, RalroVelViewCustomerDetails.class);
            assertTrue(app.texts().toString(), app.texts().contains("Lee Bakery"));
        }
    }

    /**
     * Last fourteen days is chosen, then specific date, but the picker is backed out of with no
     * date; after applying and reopening the filter, the last-fourteen option must still be
     * checked.
     */
    @Test
    public void aDateFilterKeepsItsOptionWhenTheDatePickerIsClosedWithoutADate() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openInvoices(app, "Ann Lee");

            app.press("filter_button");
            app.settle();
            app.press("switch_value@2"); // Date
            app.press("grp_last_fourteen");
            app.press("grp_specific_date");
            app.settle();
            app.back(); // the date picker, closed without a date
            app.settle();
            app.press("apply_button");
            app.settle();

            app.press("filter_button");
            app.settle();
            assertTrue("the option shown checked is the one kept", ((CheckBox) app.view("last_fourteen_checkbox")).isChecked());
        }
    }

    /**
     * The exact day must keep Harbor Dental and drop Dover Lawn Care; then a day two days back is
     * picked before switching to the date range, which must still list Harbor Dental, since 18
     * days falls inside 21.
     */
    @Test
    public void aSpecificDateAndThenADateRangeListTheirPayments() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openInvoices(app, "Harbor Dental");

            // Harbor Dental's payment is dated 18 days ago
            app.press("filter_button");
            app.settle();
            app.press("switch_value@2"); // Date
            pickSpecificDate(app, LocalDate.now().minusDays(18));
            app.press("apply_button");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Harbor Dental"), 20000));
            assertFalse(app.texts().contains("Dover Lawn Care"));

            app.press("filter_button");
            app.settle();
            pickSpecificDate(app, LocalDate.now().minusDays(2));
            app.press("grp_date_range"); // the last 21 days
            app.press("apply_button");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Harbor Dental"), 20000));
        }
    }

    @Test
    public void aPaymentToAMerchantNoLongerOfferedShowsItsName() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Harbor Dental is dropped from the server's merchants, matched by the name in its
            // JSON, yet its payment must still show that name.
            app.server.bank().ralroVel.merchants.removeIf(m -> "Harbor Dental".equals(m.json.get("name").getAsString()));
            openInvoices(app, "Harbor Dental");
        }
    }

    private static void openInvoices(AppDriver app, String shownPayee) {
        app.logInToDashboard();
        app.openMenuItem("Invoices");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(shownPayee), 20000));
        app.settle();
    }

    /**
     * Opens the specific-date calendar and taps the cell with day's number. The code steps back at
     * most one month, so day must lie in the current or the previous month. For example, on 10
     * March, 18 days back is 20 February: the months differ, so prev is pressed once and cell "20"
     * is tapped.
     */
    private static void pickSpecificDate(AppDriver app, LocalDate day) {
        app.press("grp_specific_date");
        app.settle();
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            app.press("calendar_prev_button");
            app.settle();
        }
        app.pressItem("calendar_grid", String.valueOf(day.getDayOfMonth()));
        app.press("button_ok");
        app.settle();
    }
}
