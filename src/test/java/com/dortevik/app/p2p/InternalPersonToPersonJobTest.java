/*
 * Each test opens Pay a Member through open(), which logs in and waits for the seeded scheduled
 * $50.00 payment on the list. Edits and additions take one path: a review screen, action_more to
 * edit, a create screen ended with button_done, a submit screen confirmed with action_more, then
 * back to the list. action_main on a review screen, followed by Confirm, cancels or deletes. After
 * each round the test checks both the list text and the bank's data for jsmith.
 */
package com.dortevik.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonReviewPayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonReviewPayment;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonSubmitPayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;

/**
 * Pay a Member (internal person to person) beyond a payment: the seeded scheduled payment edited and cancelled from its
 * review; a recipient added (after a confirmation number that does not match), edited and deleted from its review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class InternalPersonToPersonJobTest {

    /**
     * The list is ready once the seeded $50.00 payment shows; the caller closes the returned
     * driver.
     */
    private static AppDriver open() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToDashboard();
        app.openMenuItem("Pay a Member");
        assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("$50.00"), 20000));
        return app;
    }

    @Test
    public void theScheduledPaymentIsEditedAndCancelled() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            // The scheduled payment is picked out in the list by its amount.
            app.pressItem("viewpager", "$50.00");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonReviewPayment, 10000));
            app.settle();
            app.press("action_more"); // Edit
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonCreatePayment, 10000));
            app.settle();
            // Only amount and memo are changed; the other fields keep the scheduled payment's
            // values.
            app.type("currency", "60.00");
            app.type("layout_wrapper@3", "Piano and theory");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonSubmitPayment, 10000));
            app.settle();
            app.press("action_more");
            // The list shows the new amount once the submit is confirmed.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("$60.00"), 20000));
            // The edit changes the bank's first internal payment in place: amount 60.00 and the
            // new memo.
            assertEquals(new BigDecimal("60.00"), bank.internalP2pPayments.get(0).amount);
            assertEquals("Piano and theory", bank.internalP2pPayments.get(0).memo);

            // The payment is now found by its new amount.
            app.pressItem("viewpager", "$60.00");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonReviewPayment, 10000));
            app.settle();
            app.press("action_main"); // Cancel series
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$60.00"), 20000));
            // Cancelling the series leaves the bank with no internal payments.
            assertTrue(bank.internalP2pPayments.isEmpty());
        }
    }

    @Test
    public void aRecipientIsAddedEditedAndDeleted() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            // parallax_button_2 opens the new-recipient form.
            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonCreatePayee, 10000));
            app.settle();
            app.type("layout_wrapper", "Tom");
            app.type("layout_wrapper@2", "Baker");
            // The account number and its confirmation differ in the last digit, so button_done
            // stays on the form and the error shows without a wait.
            app.type("layout_wrapper@4", "3000444555");
            app.type("layout_wrapper@5", "3000444556");
            app.press("button_done");
            assertTrue(app.texts().contains("The account numbers do not match."));
            // Only the confirmation is retyped, now matching.
            app.type("layout_wrapper@5", "3000444555");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonSubmitPayee, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Tom Baker"), 20000));
            // The new payee sits at index 1, after the one jsmith already had, and its account
            // number is stored as typed.
            assertEquals("3000444555", bank.user("jsmith").internalP2pPayees.get(1).getAsJsonObject().get("accountNumber").getAsString());

            app.pressItem("viewpager", "Tom Baker");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonReviewPayee, 10000));
            app.settle();
            app.press("action_more"); // Edit
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonCreatePayee, 10000));
            app.settle();
            // layout_wrapper@3 takes the nickname, the only field changed in this edit.
            app.type("layout_wrapper@3", "Tommy");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonSubmitPayee, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Tommy"), 20000));
            // The edit updates the same payee at index 1 instead of adding another.
            assertEquals("Tommy", bank.user("jsmith").internalP2pPayees.get(1).getAsJsonObject().get("nickname").getAsString());

            app.pressItem("viewpager", "Tommy");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonReviewPayee, 10000));
            app.settle();
            app.press("action_main"); // Delete
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Tommy"), 20000));
            // Deleting leaves jsmith with only the payee held before Tom Baker was added.
            assertEquals(1, bank.user("jsmith").internalP2pPayees.size());
        }
    }
}
