package com.dortevik.app.weldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.StepUpServices;

/** Step-up: a transfer of $1,000 or more asks for a code (209); one sent by text is entered and the transfer goes through. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class StepUpJobTest {

    @Test
    public void aLargeTransferGoesThroughAfterACodeSentByText() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Transfers"), 20000));
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
            app.settle();
            app.type("currency", "1500.00");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
            app.settle();
            app.press("action_more");
            shows(app, "Choose how to receive a one-time code.");
            app.pressItem("value", "Text message");
            app.settle();
            app.pressItem("value@2", "***-***-0199");
            app.pressText("Submit");
            StepUpServices.StepUp stepUp = app.server.bank().stepUps.values().iterator().next();
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> stepUp.code != null, 20000));
            app.settle();
            // a wrong code is refused; the code the text brought lets the transfer through
            app.type("layout_wrapper", "000000".equals(stepUp.code) ? "111111" : "000000");
            app.pressText("Submit");
            shows(app, "The code you entered is incorrect.");
            app.pressText("OK");
            app.type("layout_wrapper", stepUp.code);
            app.pressText("Submit");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Completed"), 20000));
            assertEquals(new BigDecimal("946.25"), app.server.bank().accounts.get("1000123456").available());
            assertTrue(stepUp.passed && app.server.bank().stepUps.isEmpty());
        }
    }

    private static void shows(AppDriver app, String text) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(text), 20000));
    }
}
