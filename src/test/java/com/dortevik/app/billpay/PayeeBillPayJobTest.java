/*
 * Exercises the payee bill pay screens, opened with their flag on and listed under Pay Bills,
 * against the in-process bank. One test adds a payee picked from the suggestions with a confirmed
 * account number, gives it an address, deletes it, and then adds a typed company that also needs
 * an address and a phone number. A second test pays a payee by check, supplying the address the
 * check is mailed to, then changes and cancels the payment. A third test sets up, changes and
 * deletes a monthly rule, and every address form is filled by the private helper with the same
 * city, state and ZIP.
 */
package com.dortevik.app.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dortevik.app.billpay.BillPayScreens.changeAmount;
import static com.dortevik.app.billpay.BillPayScreens.listed;
import static com.dortevik.app.billpay.BillPayScreens.shows;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.mibera.activity.MibeRaConfirmAddressActivity;
import com.dortevik.app.mibera.activity.MibeRaConfirmPaymentActivity;
import com.dortevik.app.mibera.activity.MibeRaConfirmRuleActivity;
import com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaCreatePaymentActivity;
import com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;
import bank.Payment;

/**
 * Payee bill pay ("Pay Bills", is_payee_billpay_enabled): a payee added through the bank's steps, changed and
 * deleted, and a company typed rather than picked added; a payment to a payee paid by check, with the address it is
 * mailed to, changed and cancelled; automatic payments (a recurrence rule) set up, changed and stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class PayeeBillPayJobTest {

    /**
     * Each test starts once the list shows a seeded payee with its masked account.
     */
    private static AppDriver open() throws Exception {
        return BillPayScreens.open("is_payee_billpay_enabled", "Pay Bills", "Metro Water *5102");
    }

    /** Types an address in Dover, DE. */
    private static void address(AppDriver app, String street) {
        // Fills all four fields in order, and the ZIP 19901 is what the check test later reads
        // back from the payee.
        app.type("address_street", street);
        app.type("address_city", "Dover");
        app.type("address_state", "DE");
        app.type("address_zip", "19901");
    }

    @Test
    public void aPayeeIsAddedStepByStepChangedAndDeleted() throws Exception {
        try (AppDriver app = open()) {
            app.press("parallax_button_1");
            shows(app, MibeRaCreatePayeeActivity.class);
            // Picking the payee from the suggestions makes it electronic, which the assertion
            // below checks.
            app.pickSuggestion("layout_wrapper", "Dover Gas Company");
            app.type("layout_wrapper@2", "7788991");
            app.press("button_done");
            app.settle();
            // A second step asks for the account number again, with the first entry still shown on
            // screen.
            assertTrue("the account number to confirm", app.texts().contains("7788991"));
            app.type("layout_wrapper@2", "7788990");
            app.press("button_done");
            // A one-digit mismatch, 7788990 against 7788991, is refused before the correct number
            // is retyped.
            assertTrue(app.texts().contains("The account numbers do not match."));
            app.type("layout_wrapper@2", "7788991");
            app.press("button_done");
            listed(app, "Dover Gas Company *8991");
            // The third payee is the new one, and the test holds this reference and polls it
            // later, so it relies on the server changing this same object when the address is
            // saved.
            JsonObject payee = app.server.bank().user("jsmith").payees.get(2).getAsJsonObject();
            assertEquals("Electronic", payee.get("paymentMethod").getAsString());

            app.pressItem("recycler_view", "Dover Gas Company *8991");
            shows(app, MibeRaReviewPayeeActivity.class);
            app.press("action_more");
            app.press("template_action");
            shows(app, MibeRaCreatePayeeActivity.class);
            address(app, "40 Gas Road");
            app.press("button_done");
            listed(app, "Dover Gas Company *8991");
            // The address key is polled for up to 10 seconds rather than read at once.
            assertTrue(app.waitFor(() -> payee.has("address1"), 10000));
            assertEquals("40 Gas Road", payee.get("address1").getAsString());
            // Saving the address keeps the account number that was entered earlier.
            assertEquals("7788991", payee.get("accountNumber").getAsString());

            app.pressItem("recycler_view", "Dover Gas Company *8991");
            shows(app, MibeRaReviewPayeeActivity.class);
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Dover Gas Company *8991"), 20000));
            // Deleting the payee returns the list to the two seeded payees.
            assertEquals(2, app.server.bank().user("jsmith").payees.size());

            app.press("parallax_button_1");
            shows(app, MibeRaCreatePayeeActivity.class);
            app.type("layout_wrapper", "Kent Lawn Care"); // typed, not picked: paid by check
            app.type("layout_wrapper@2", "Lawn care");
            app.type("layout_wrapper@3", "5550101");
            address(app, "12 Elm Street");
            // A typed company needs an address and a phone number on the form before it can be
            // saved.
            app.type("layout_wrapper@4", "3025550123");
            app.press("button_done");
            app.settle();
            // The first done must not bring up the error message, and the full text list serves as
            // the failure message.
            assertFalse(app.texts().toString(), app.texts().contains("An error has occurred. Please try again."));
            app.press("button_done");
            app.settle();
            // Two more done presses pass the remaining steps, after which the list shows the payee
            // by its nickname.
            app.press("button_done");
            listed(app, "Lawn care");
        }
    }

    @Test
    public void aPaymentMailedByCheckIsChangedAndCancelled() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            // The second row's pay action targets the seeded payee at index 1, which the address
            // screen shows is paid by check.
            app.press("history_action@2");
            shows(app, MibeRaCreatePaymentActivity.class);
            app.type("currency", "45.00");
            app.press("text_input_end_icon");
            // Seeing Done confirms the calendar opened, and OK keeps its preselected day.
            assertTrue("billpay_calendar", app.waitFor(() -> app.texts().contains("Done"), 10000));
            app.press("button_ok");
            app.press("button_done");
            shows(app, MibeRaConfirmPaymentActivity.class);
            app.press("action_more");
            // Submitting the confirm screen leads to the address step instead of going straight
            // back to the list.
            shows(app, MibeRaConfirmAddressActivity.class);
            assertTrue(app.texts().contains("We mail a check to Metro Water. Enter the address to mail it to."));
            address(app, "12 Water Lane");
            app.press("send_button");
            listed(app, "$45.00");
            // The address is saved on the payee record itself, with its ZIP stored under zip_code.
            assertEquals("19901", bank.user("jsmith").payees.get(1).getAsJsonObject().get("zip_code").getAsString());

            app.pressItem("recycler_view@2", "$45.00");
            shows(app, MibeRaReviewPaymentActivity.class);
            // Both the review and the edit form show the status label together with its value.
            assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Status", "Scheduled")));
            app.press("action_more");
            shows(app, MibeRaCreatePaymentActivity.class);
            assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Status", "Scheduled")));
            changeAmount(app, "48.00", "button_done", MibeRaConfirmPaymentActivity.class);
            // The single record's amount has been replaced with 48.00.
            assertEquals(new BigDecimal("48.00"), bank.billPayments.get(0).amount);

            app.pressItem("recycler_view@2", "$48.00");
            shows(app, MibeRaReviewPaymentActivity.class);
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$48.00"), 20000));
            // Cancelling the payment leaves the server with no bill payments.
            assertTrue(bank.billPayments.isEmpty());
        }
    }

    @Test
    public void automaticPaymentsAreSetUpChangedAndStopped() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            // The first row's menu adds a rule for the first payee.
            app.press("history_menu");
            app.pressText("Add recurrence");
            app.settle();
            shows(app, MibeRaCreateRuleActivity.class);
            app.type("currency", "55.00");
            app.press("text_input_end_icon");
            assertTrue(app.waitFor(() -> app.texts().contains("Done"), 10000));
            app.press("button_ok");
            app.pressItem("value@3", "Monthly");
            app.settle();
            app.press("button_done");
            shows(app, MibeRaConfirmRuleActivity.class);
            app.press("action_more");
            listed(app, "Repeats Monthly");
            // The rule is stored as a payment record that carries a frequency.
            Payment series = bank.billPayments.get(0);
            assertEquals("Monthly", series.frequency);

            app.press("history_menu");
            app.pressText("Edit recurrence");
            app.settle();
            shows(app, MibeRaCreateRuleActivity.class);
            // Editing the rule reuses the shared change step, and the same record's amount becomes
            // 60.00.
            changeAmount(app, "60.00", "button_done", MibeRaConfirmRuleActivity.class);
            assertEquals(new BigDecimal("60.00"), series.amount);

            app.press("history_menu");
            app.pressText("Edit recurrence");
            app.settle();
            shows(app, MibeRaCreateRuleActivity.class);
            // The rule is stopped from its edit form's delete button, after which its record
            // leaves the server.
            app.press("delete_button");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$60.00"), 20000));
            assertFalse(bank.billPayments.contains(series));
        }
    }
}
