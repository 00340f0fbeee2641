/*
 * Drives a loan payment from the Loans screen from end to end: the form offers the checking
 * account and the auto loan, takes a regular payment of 325.00 and a send date, and its summary is
 * submitted. The server's books must then show the money moved, the amount due cleared and the
 * payoff amount.
 */
package com.dortevik.app.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.app.loans.activity.LoansSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;
import bank.LoanServices;

/** A loan payment: the menu's Loans screen, the payment form to the auto loan, its review and the server's books. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class LoansJobTest {

    @Test
    public void aRegularPaymentFromCheckingPaysTheAutoLoan() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Loans");
            app.settle();
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof LoansCreateActivity, 10000));
            app.settle();
            // The form must offer the checking account as a source and the auto loan as the
            // target.
            assertTrue(app.texts().contains("Everyday Checking *3456"));
            assertTrue(app.texts().contains("Auto Loan *7654"));
            // The third spinner holds the kind of payment.
            app.pressItem("value@3", "Regular payment");
            app.type("currency", "325.00");
            // The field's end icon opens the send-date calendar; button_ok accepts the date shown.
            app.press("text_input_end_icon");
            assertTrue("the send-date calendar opens", app.waitFor(() -> app.texts().contains("Done"), 10000));
            app.press("button_ok");
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof LoansSubmitActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("$325.00"));
            assertTrue(app.texts().contains("Auto Loan *7654"));
            // On the submit screen, action_more sends the payment.
            app.press("action_more");

            // The message is describe()'s output, so a failed wait shows the app's state at that
            // point.
            assertTrue(String.valueOf(app.describe()), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Your payment of $325.00 to Auto Loan is made."), 20000));
            Bank bank = app.server.bank();
            // The checking balance after the 325.00 is taken from it.
            assertEquals(new BigDecimal("2125.75"), bank.accounts.get("1000123456").balance);
            // The loan's balance is negative; the payment raises it by 325.00, from -8420.33 to
            // -8095.33.
            assertEquals(new BigDecimal("-8095.33"), bank.accounts.get("5000987654").balance);
            // After the regular payment nothing more is due.
            assertEquals(new BigDecimal("0.00"), LoanServices.amountDue(bank, bank.accounts.get("5000987654")));
            // The payoff, 8136.12, is 40.79 more than the 8095.33 the balance shows.
            assertEquals(new BigDecimal("8136.12"), LoanServices.payoff(bank, bank.accounts.get("5000987654")));
        }
    }
}
