/*
 * Drives the scheduled auto loan payment held on the server through two flows from the Loans
 * screen. First it is reviewed, opened for editing, given a new amount and submitted; then it is
 * reviewed again and cancelled with confirmation. Both flows start from the Scheduled row through
 * review, and each ends by checking the server's bank state.
 */
package com.dortevik.app.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.app.loans.activity.LoansReviewActivity;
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

/** The scheduled payment to the auto loan: edited from its review on the Loans screen, then cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class LoanTransferEditJobTest {

    @Test
    public void theScheduledLoanPaymentIsEditedAndCancelled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Loans");
            app.settle();
            Bank bank = app.server.bank();
            // This record object is kept so that the edit can be checked on it without reading it
            // again.
            LoanServices.LoanPayment scheduled = bank.loanPayments.get(0);

            review(app);
            // On the review screen, action_more opens the payment form for editing.
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof LoansCreateActivity, 10000));
            app.settle();
            app.type("currency", "400.00");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof LoansSubmitActivity, 10000));
            app.settle();
            // On the submit screen, action_more sends the change.
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("$400.00"), 20000));
            // The edit changes the server's existing record in place.
            assertEquals(new BigDecimal("400.00"), scheduled.amount);

            review(app);
            // On the review screen, action_main starts the cancellation, which Confirm completes.
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Scheduled"), 20000));
            // Cancelling removes the record, so no loan payment is left.
            assertTrue(bank.loanPayments.isEmpty());
            // The loan's balance is -8420.33 here; after the 325.00 payment in the other loan test
            // it is -8095.33, since -8420.33 + 325.00 = -8095.33.
            assertEquals(new BigDecimal("-8420.33"), bank.accounts.get("5000987654").balance);
        }
    }

    /**
     * Opens the Scheduled row's review and waits up to 10000 ms for that screen to start.
     */
    private static void review(AppDriver app) {
        app.pressItem("viewpager", "Scheduled");
        assertTrue(app.waitFor(() -> app.current instanceof LoansReviewActivity, 10000));
        app.settle();
    }
}
