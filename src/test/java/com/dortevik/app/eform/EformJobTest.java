package com.dortevik.app.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.EformServices;

/** E-forms: the bank answers the menu's Order Checks (featurescreen) with a form (203); its answers go back and are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class EformJobTest {

    @Test
    public void theCheckOrderFormIsFilledInAndSent() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Order Checks");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("First check number"), 20000));
            // the form's required questions are checked before anything is sent
            app.pressText("Order");
            assertTrue(app.texts().toString(), app.texts().contains("Please answer all required questions."));
            app.pressText("OK");

            app.pressItem("answer@2", "2 boxes");
            app.type("answer@3", "1201");
            app.press("answer@5");
            app.type("answer@6", "Blue, please");
            app.pressText("Order");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().stream()
                    .anyMatch(t -> t.matches("Your order CO\\d+ for 2 boxes of checks was received\\.")), 20000));
            EformServices.CheckOrder order = app.server.bank().checkOrders.get(0);
            assertEquals("Everyday Checking *3456", order.answers.get("account"));
            assertEquals("1201", order.answers.get("first_number"));
            assertEquals("Blue, please", order.answers.get("note"));
            assertTrue(order.answers.toString(), order.answers.get("deliver_by").startsWith("2"));
            assertEquals("true", order.answers.get("express"));
        }
    }
}
