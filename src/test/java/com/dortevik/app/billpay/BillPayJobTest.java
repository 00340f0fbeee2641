package com.dortevik.app.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.billpay.activity.BillPayCreateActivity;
import com.dortevik.app.billpay.activity.BillPaySubmitActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Payment;

/** A bill payment: the payees, the payment form with its delivery calendar, the confirmation and the server's record. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class BillPayJobTest {

    @Test
    public void aPaymentToASeededPayeeIsScheduled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Bill Pay", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Metro Water"), 20000));

            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof BillPayCreateActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("City Power & Light - Electric *4421"));
            app.type("currency", "40.00");
            app.press("text_input_end_icon");
            assertTrue("the delivery calendar opens", app.waitFor(() -> app.texts().contains("Done"), 10000));
            app.press("button_ok");
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof BillPaySubmitActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("$40.00"));
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));

            assertEquals(1, app.server.bank().billPayments.size());
            Payment payment = app.server.bank().billPayments.get(0);
            assertEquals(new BigDecimal("40.00"), payment.amount);
            assertEquals("P1", payment.payee.get("id").getAsString());
            assertEquals("1000123456", payment.from.number);
        }
    }
}
