/*
 * Runs one customer-to-customer scenario against the in-process bank. It pays the seeded payee,
 * opens that payment's review, opens the payee's review and deletes the payee, and then adds the
 * same account back. Balances and the payee list are read from the server after each step that
 * should change them. Each screen change is awaited by activity type before settle is called.
 */
package com.dortevik.app.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayment;
import com.dortevik.app.c2c.activity.CustomerToCustomerSubmitPayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;

/**
 * Pay a Customer (customer to customer): a payment to the seeded payee, its review, the payee's review with the payment
 * and its delete, the payee added again (after a confirmation number that does not match).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class CustomerToCustomerJobTest {

    @Test
    public void aCustomerIsPaidTheirPayeeReviewedDeletedAndAddedAgain() throws Exception {
        try (AppDriver app = new AppDriver()) {
            Bank bank = app.server.bank();
            app.logInToDashboard();
            app.openMenuItem("Pay a Customer");
            // The list must show the seeded payee before any of its buttons are used.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Mary's checking"), 20000));

            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerCreatePayment, 10000));
            app.settle();
            // The first picker chooses the payee and the second chooses the source account, where
            // *3456 is the tail of checking 1000123456.
            app.pressItem("value", "Mary's checking");
            app.pressItem("value@2", "Everyday Checking *3456");
            app.type("currency", "15.00");
            app.type("layout_wrapper@2", "Books");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerSubmitPayment, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Your payment of $15.00 to Mary's checking *1222 was sent."), 20000));
            // Both sides move by 15.00: checking goes from 2450.75 to 2435.75, and the payee's
            // account 2000111222 goes from 640.10 to 655.10.
            assertEquals(new BigDecimal("2435.75"), bank.accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("655.10"), bank.accounts.get("2000111222").balance);

            // The payment is found in the view pager by its amount.
            app.pressItem("viewpager", "$15.00");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerReviewPayment, 10000));
            app.settle();
            assertTrue(app.texts().contains("Mary's checking *1222"));
            // Back is called on the activity itself to leave the review.
            app.current.onBackPressed();
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));

            app.pressItem("viewpager", "Mary's checking");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerReviewPayee, 10000));
            app.settle();
            // The list is scrolled first so that the row holding the amount is on screen before
            // the texts are read.
            app.scrollTo("template_list", "$15.00");
            assertTrue(app.texts().contains("$15.00")); // the payment to this payee
            app.press("action_main");
            app.pressText("Delete payee");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Mary's checking"), 20000));
            // Deleting the only payee empties the server's payee list.
            assertTrue(bank.c2cPayees.isEmpty());

            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerCreatePayee, 10000));
            app.settle();
            app.type("layout_wrapper", "Mary Jones");
            app.pressItem("value", "Checking");
            app.type("layout_wrapper@2", "2000111222");
            // The confirmation differs in its last digit, 2000111221, and must be rejected.
            app.type("layout_wrapper@3", "2000111221");
            app.press("button_done");
            assertTrue(app.texts().contains("The account numbers must match."));
            app.type("layout_wrapper@3", "2000111222");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof CustomerToCustomerSubmitPayee, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Mary Jones"), 20000));
            // The new payee holds the same account number as the deleted one.
            assertEquals("2000111222", bank.c2cPayees.get(0).account.number);
        }
    }
}
