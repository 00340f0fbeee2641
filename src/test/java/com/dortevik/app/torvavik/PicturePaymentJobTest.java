/*
 * Runs two Picture Pay payment tests against the test server's bank, using PicturePayJobTest's
 * login and wait steps. Private steps fill and confirm the create-payment screen, open a scheduled
 * payment for editing, and pick a selectable day in next month's calendar. The first test follows
 * server payment objects through a one-time payment, a weekly payment turned into a single
 * payment, a monthly edit, one skipped occurrence, a cancelled series and a row's own cancel. The
 * second test pays from a bill picture and reopens that picture.
 */
package com.dortevik.app.torvavik;

import static com.dortevik.app.torvavik.PicturePayJobTest.listed;
import static com.dortevik.app.torvavik.PicturePayJobTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.torvavik.activity.TorvaVikConfirmPaymentActivity;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePaymentActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewImageActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPaymentActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.widgets.calendar.CalendarView;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import bank.Bank;
import bank.PicturePayServices.Payment;

/**
 * Picture bill pay's payments: one time to a payee, a payee's recurring payments set up (then made one payment of
 * another amount and day), changed, cancelled once and as a series, one cancelled by its row's button, and a bill paid
 * from its picture, whose picture is shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class PicturePaymentJobTest {

    /** On the create-payment screen: the amount, the calendar's first day, the memo; then the confirm screen's button. */
    private static void pay(AppDriver app, String amount, String memo) {
        // Waiting for the create screen first makes sure the typing lands on it.
        shows(app, TorvaVikCreatePaymentActivity.class);
        app.type("currency", amount);
        pickDay(app, 0);
        app.type("layout_wrapper@3", memo);
        // The list row is expected to show the amount with a dollar sign, so "25.00" is looked for
        // as "$25.00".
        confirm(app, "$" + amount);
    }

    /** Done on the create-payment screen, then the confirm screen's button; the list shows the text. */
    private static void confirm(AppDriver app, String listedText) {
        app.press("button_done");
        shows(app, TorvaVikConfirmPaymentActivity.class);
        assertTrue(app.texts().contains("Standard")); // the delivery method
        app.press("action_more");
        listed(app, listedText);
    }

    /** A scheduled payment's row, then its review's edit button. */
    private static void edit(AppDriver app, String row) {
        app.pressItem("recycler_view@2", row);
        shows(app, TorvaVikReviewPaymentActivity.class);
        app.press("action_more");
        shows(app, TorvaVikCreatePaymentActivity.class);
    }

    /** In the calendar the date's icon opens: the n-th day the user can pick in the next month, then OK. */
    private static LocalDate pickDay(AppDriver app, int n) {
        // Waiting for the calendar info text makes sure the calendar is open before its next-month
        // button is pressed.
        app.press("text_input_end_icon");
        assertTrue("ppcalendarinfo", app.waitFor(() -> app.texts().contains("Delivery options"), 10000));
        app.press("calendar_next_button");
        CalendarView calendar = app.view("calendar");
        List<Integer> days = new ArrayList<>();
        // Only cells whose date the adapter allows are kept, so n counts selectable days. For
        // example, if cells 3 and 5 are the first selectable ones, n = 1 picks cell 5.
        for (int i = 0; i < calendar.grid.getCount(); i++) {
            if (calendar.dayAdapter.isSelectable((Date) calendar.grid.getItemAtPosition(i))) {
                days.add(i);
            }
        }
        Date day = (Date) calendar.grid.getItemAtPosition(days.get(n));
        // A click on the grid with a null view, the position and id 0 acts as a tap on that cell.
        calendar.grid.performItemClick(null, days.get(n), 0);
        app.press("button_ok");
        // The Date is turned into a LocalDate in the system zone so it can be compared with the
        // server's payment date.
        return day.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Payment last(Bank bank) {
        // The newest payment must be the last one appended, and an empty list makes this get(-1)
        // throw.
        return bank.picturePayments.get(bank.picturePayments.size() - 1);
    }

    @Test
    public void paymentsArePaidScheduledChangedAndCancelled() throws Exception {
        try (AppDriver app = PicturePayJobTest.open()) {
            Bank bank = app.server.bank();
            app.press("history_action");
            pay(app, "25.00", "December");
            assertEquals(new BigDecimal("25.00"), last(bank).amount);
            assertEquals("December", last(bank).memo);

            app.press("history_menu");
            app.pressText("Add recurrence");
            shows(app, TorvaVikCreatePaymentActivity.class);
            app.pressItem("value@2", "Weekly");
            pay(app, "20.00", "Weekly");
            assertTrue(app.texts().contains("Repeats Weekly"));
            // This object is captured before the edit, and the later assertions see the server's
            // changes through it.
            Payment weekly = bank.picturePayments.stream().filter(p -> "Weekly".equals(p.frequency) && !p.done).findFirst().get();
            edit(app, "$20.00");
            app.pressItem("value@2", "One time");
            app.type("currency", "26.00");
            // The second selectable day is picked so the new date differs from the first payment's
            // day, and it is kept for comparison.
            LocalDate day = pickDay(app, 1);
            confirm(app, "$26.00");
            assertEquals("ppupdateonetimebillpayment", new BigDecimal("26.00"), weekly.amount);
            assertEquals(day, weekly.date);
            // Switching to One time must clear the frequency, not just change the amount and day.
            assertEquals(null, weekly.frequency);

            // This test never creates a Monthly payment, so the server must already hold one, or
            // get() throws NoSuchElementException.
            Payment monthly = bank.picturePayments.stream().filter(p -> "Monthly".equals(p.frequency)).findFirst().get();
            edit(app, "$38.00");
            app.type("currency", "40.00");
            app.type("layout_wrapper@3", "Waste");
            confirm(app, "$40.00");
            assertEquals(new BigDecimal("40.00"), monthly.amount);

            // The old date is saved so that cancelling one occurrence shows up as the series' date
            // moving later.
            LocalDate due = monthly.date;
            app.pressItem("recycler_view@2", "$40.00");
            shows(app, TorvaVikReviewPaymentActivity.class);
            app.press("action_main");
            app.press("template_action");
            app.pressText("Confirm");
            // The first cancel option keeps the series and only moves its date past the saved one.
            assertTrue(app.waitFor(() -> app.current instanceof com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity
                    && monthly.date.isAfter(due), 20000));
            app.settle();
            app.pressItem("recycler_view@2", "$40.00");
            shows(app, TorvaVikReviewPaymentActivity.class);
            app.press("action_main");
            app.press("template_action@2");
            app.pressText("Confirm");
            listed(app, "The recurring payments to Kent County Waste are cancelled.");
            // The second option removes the whole series from the server's list.
            assertFalse(bank.picturePayments.contains(monthly));

            // The count before the row's cancel lets the wait check that exactly one payment was
            // removed.
            int left = bank.picturePayments.size();
            app.press("history_cancel_button"); // a scheduled payment's own Cancel
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> bank.picturePayments.size() == left - 1, 20000));
        }
    }

    @Test
    public void aBillIsPaidFromItsPicture() throws Exception {
        try (AppDriver app = PicturePayJobTest.open()) {
            app.press("parallax_button_1");
            shows(app, TorvaVikCreatePaymentActivity.class); // the camera app's photo comes back
            // The server must have received a bill picture before the payment is filled in.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> !app.server.bank().billPictures.isEmpty(), 20000));
            pay(app, "71.30", "Water bill");
            Payment paid = last(app.server.bank());
            assertEquals(new BigDecimal("71.30"), paid.amount);
            // The payment refers to the uploaded picture by its id.
            assertTrue(app.server.bank().billPictures.containsKey(paid.pictureId));

            app.pressItem("recycler_view@2", "$71.30");
            shows(app, TorvaVikReviewPaymentActivity.class);
            assertTrue(app.texts().toString(), app.texts().contains("Bill picture " + paid.pictureId + " " + paid.pictureId));
            app.pressText("View Image");
            shows(app, TorvaVikReviewImageActivity.class);
            // imageFileName is set once the image has been fetched, which can take up to 20 s.
            assertTrue("picturepaymentimage", app.waitFor(() -> ((TorvaVikReviewImageActivity) app.current).imageFileName != null, 20000));
        }
    }
}
