/*
 * Runs one long scenario on the full bill pay screens with basic bill pay switched off, reusing
 * the shared open, shows and listed steps. It creates a payee, renames it, sets up three monthly
 * payments to it, changes the series' next payment, cancels the series and deletes the payee,
 * checking the in-process bank after each stage. The steps depend on one another, because later
 * steps find rows by the text that earlier steps produced. The series record taken from the server
 * is kept and reused to watch its remaining count.
 */
package com.dortevik.app.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dortevik.app.billpay.BillPayScreens.listed;
import static com.dortevik.app.billpay.BillPayScreens.shows;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.raltevia.activity.RalteViaCreatePayment;
import com.dortevik.app.raltevia.activity.RalteViaReviewPayment;
import com.dortevik.app.raltevia.activity.RalteViaSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;
import bank.Payment;

/**
 * Full bill pay (is_fullbillpayment_enabled): a payee added and changed through the bank's form, a monthly payment
 * to it paid by a day (deliver-by), its next payment changed on the payee's calendar, the series cancelled and the
 * payee deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class FullBillPayJobTest {

    @Test
    public void aPayeeAndItsMonthlyPaymentAreAddedChangedAndCancelled() throws Exception {
        try (AppDriver app = BillPayScreens.open("is_fullbillpayment_enabled", "Bill Pay", "Type Check")) {
            Bank bank = app.server.bank();

            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.texts().contains("Add Payee"), 10000));
            app.pressText("Save");
            // Saving the empty form must be refused with the required-answers message, and its OK
            // dismisses that message before typing starts.
            assertTrue("the form's required answers", app.texts().contains("Please answer all required questions."));
            app.pressText("OK");
            app.type("answer", "Gas Company");
            app.type("answer@3", "7788991");
            app.pressText("Save");
            // The list shows only the last four digits, so 7788991 appears as *8991.
            listed(app, "Account number *8991");
            app.pressItem("recycler_view", "Gas Company");
            assertTrue(app.waitFor(() -> app.texts().contains("Edit Payee"), 10000));
            app.type("answer@2", "Heating");
            app.pressText("Save");
            // The list shows the nickname after a dash following the payee's name.
            listed(app, "Gas Company - Heating");

            // The third row is the added payee, placed after the two seeded ones.
            app.press("history_action@3");
            shows(app, RalteViaCreatePayment.class);
            app.type("currency", "80.00");
            app.press("text_input_end_icon");
            app.press("button_ok");
            assertTrue("billpaydeliverbyinfo", app.waitFor(() -> app.texts().contains("Estimated send date"), 10000));
            app.pressItem("value@4", "Monthly");
            app.settle();
            app.pressItem("value@5", "Number of payments");
            app.settle();
            app.type("layout_wrapper@3", "3");
            app.type("layout_wrapper@4", "Heating bill");
            app.press("button_done");
            shows(app, RalteViaSubmitPayment.class);
            app.press("action_more");
            listed(app, "Repeats Monthly");
            // Checking reads 2370.75, which is 80.00 less than 2450.75, while the series counts 2
            // of its 3 payments still left.
            assertEquals(new BigDecimal("2370.75"), bank.accounts.get("1000123456").balance);
            // Payments are appended to the list, so the newly made series is the last record.
            Payment series = bank.billPayments.get(bank.billPayments.size() - 1);
            assertEquals(Integer.valueOf(2), series.remaining);

            // The deliver-by model is switched off in the server's options before the review
            // opens, so the later edit shows the calendar titled Delivery options.
            bank.billPayOptions.addProperty("useDeliverByDateModel", false);
            app.pressItem("recycler_view@2", "Repeats Monthly");
            shows(app, RalteViaReviewPayment.class);
            app.press("action_more");
            // Once the review is expanded, the second-to-last text is the next payment's heading,
            // so the template action below edits only that payment.
            assertEquals("Next payment", app.texts().get(app.texts().size() - 2));
            app.press("template_action");
            shows(app, RalteViaCreatePayment.class);
            app.type("currency", "95.00");
            app.press("text_input_end_icon");
            assertTrue("the payee's calendar", app.waitFor(() -> app.texts().contains("Delivery options"), 10000));
            app.press("button_ok");
            app.press("button_done");
            shows(app, RalteViaSubmitPayment.class);
            app.press("action_more");
            listed(app, "$95.00");
            // Changing the next payment uses up one more payment of the series, taking the count
            // from 2 to 1.
            assertEquals(Integer.valueOf(1), series.remaining);

            app.pressItem("recycler_view@2", "Repeats Monthly");
            shows(app, RalteViaReviewPayment.class);
            app.press("action_main");
            app.press("template_action@2");
            app.pressText("Confirm");
            // Cancelling the series removes both its row and its server record, and settle lets
            // the list's reloads finish before the payee menu is used.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Repeats Monthly"), 20000));
            assertFalse(bank.billPayments.contains(series));
            app.settle();

            app.press("history_menu@3");
            app.pressText("Delete payee");
            app.settle();
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.texts().contains("Gas Company is deleted."), 10000));
            // After the delete, only the two seeded payees remain.
            assertEquals(2, bank.user("jsmith").payees.size());
        }
    }
}
