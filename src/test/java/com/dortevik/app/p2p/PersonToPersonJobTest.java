package com.dortevik.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Payment;

/**
 * Paying another customer of the bank (internal person-to-person, "Pay a Member" in the menu): the payment form of the
 * new payment button with the seeded recipient chosen, its review and confirmation, the payment in the history and the
 * money on both customers' accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PersonToPersonJobTest {

    @Test
    public void aPaymentToAnotherCustomerMovesTheMoney() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Pay a Member");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Mary Jones"), 20000));
            assertTrue(app.texts().stream().anyMatch(t -> t.startsWith("2000111222")));

            // The new payment button: the form's recipient spinner shows "Add a new payee" until a recipient is chosen.
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonCreatePayment, 10000));
            app.settle();
            app.pressItem("value", "Mary Jones");
            app.type("currency", "30.00");
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof InternalPersonToPersonSubmitPayment, 10000));
            app.settle();
            assertTrue(app.texts().contains("$30.00"));
            assertTrue(app.texts().contains("Mary Jones"));
            app.press("action_more");

            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().stream().anyMatch(t -> t.startsWith("Your payment of $30.00 to Mary Jones was sent.")), 20000));
            assertTrue(app.waitFor(() -> { // below the seeded scheduled payment
                app.scrollTo("recycler_view", "$30.00");
                return app.texts().contains("$30.00");
            }, 10000));
            assertTrue(app.texts().contains("Completed"));
            assertTrue(app.texts().contains("From Everyday Checking To Mary Jones"));

            assertEquals(2, app.server.bank().internalP2pPayments.size()); // the seeded scheduled one, this one
            Payment payment = app.server.bank().internalP2pPayments.get(1);
            assertEquals("IPR1", payment.payee.get("id").getAsString());
            assertEquals("1000123456", payment.from.number);
            assertTrue(payment.done);
            assertEquals(new BigDecimal("2420.75"), app.server.bank().accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("670.10"), app.server.bank().accounts.get("2000111222").balance);
        }
    }
}
