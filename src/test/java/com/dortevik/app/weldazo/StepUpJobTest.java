package com.dortevik.app.weldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.core.ui.hardtoken.form.HardTokenRegistrationPage;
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

/**
 * Step-up: a transfer of $1,000 or more asks for a code (209); one sent by text is entered and the transfer goes through.
 * Three wrong codes of the hard token lock it (the token page shows the maximum attempts, or that it is locked where users
 * may not register a token themselves) until it is synchronised; a user without a token registers one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class StepUpJobTest {

    @Test
    public void aLargeTransferGoesThroughAfterACodeSentByText() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            startTransfer(app);
            app.pressItem("value", "Text message");
            app.settle();
            app.pressItem("value@2", "***-***-0199");
            app.pressText("Submit");
            StepUpServices.StepUp stepUp = app.server.bank().stepUps.values().iterator().next();
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> stepUp.code != null, 20000));
            app.settle();
            shows(app, "Need help? Call us: 1-800-555-0100");
            // a wrong code is refused; the code the text brought lets the transfer through
            app.type("layout_wrapper", "000000".equals(stepUp.code) ? "111111" : "000000");
            app.pressText("Submit");
            shows(app, "The code you entered is incorrect.");
            app.pressText("OK");
            app.type("layout_wrapper", stepUp.code);
            app.pressText("Submit");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Completed"), 20000));
            assertEquals(new BigDecimal("1446.25"), app.server.bank().accounts.get("1000123456").available());
            assertTrue(stepUp.passed && app.server.bank().stepUps.isEmpty());

            // three wrong codes of the hard token lock it: the next step-up's token page says so
            startTransfer(app);
            app.pressItem("value", "Hard token");
            app.settle();
            app.pressText("Submit");
            for (String end : new String[]{"The code you entered is incorrect.", "The code you entered is incorrect.", "Too many wrong codes. Please start again."}) {
                shows(app, "Enter the code shown on your hard token.");
                app.type("layout_wrapper", "999999");
                app.pressText("Submit");
                shows(app, end);
                app.pressText("OK");
            }
            // once the bank lets no user register a token himself, the locked token's page says to call
            for (String page : new String[]{"You have reached the maximum number of attempts. Please try again later.",
                    "Your access is locked after too many attempts. Please call us to unlock it."}) {
                app.pressText("Close");
                app.press("action_more");
                shows(app, "Choose how to receive a one-time code.");
                app.pressItem("value", "Hard token");
                app.settle();
                app.pressText("Submit");
                shows(app, page);
                app.server.bank().stepUp.addProperty("self_registration", false);
            }
            app.pressText("Close");

            // a wrong texted code while the token is locked asks to synchronise it; then its code lets the transfer through
            app.press("action_more");
            shows(app, "Choose how to receive a one-time code.");
            enterAWrongTextedCode(app);
            enterToken(app, "HT-100200");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Completed"), 20000));
            assertEquals(new BigDecimal("446.25"), app.server.bank().accounts.get("1000123456").available());
        }
    }

    @Test
    public void aUserWithoutAHardTokenRegistersOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.bank().hardTokens.clear();
            app.launchToSpringboard();
            app.logIn("Transfers", "jsmith", "Passw0rd!");
            startTransfer(app);
            enterAWrongTextedCode(app);
            enterToken(app, "HT-555000");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Completed"), 20000));
            assertEquals("HT-555000", app.server.bank().hardTokens.get("jsmith"));
        }
    }

    /** From the dashboard: a transfer of $1,000 that asks for step-up. */
    private static void startTransfer(AppDriver app) {
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Transfers"), 20000));
        app.press("parallax_button_1");
        assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
        app.settle();
        app.type("currency", "1000.00");
        app.press("button_done");
        assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
        app.settle();
        app.press("action_more");
        shows(app, "Choose how to receive a one-time code.");
    }

    /** On the method page: a code sent by text, and another one entered. */
    private static void enterAWrongTextedCode(AppDriver app) {
        app.pressItem("value", "Text message");
        app.settle();
        app.pressItem("value@2", "***-***-0199");
        app.pressText("Submit");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.server.bank().stepUps.values().stream().anyMatch(s -> s.code != null), 20000));
        app.settle();
        String sent = app.server.bank().stepUps.values().stream().filter(s -> s.code != null).findFirst().get().code;
        app.type("layout_wrapper", "000000".equals(sent) ? "111111" : "000000");
        app.pressText("Submit");
    }

    /** On the token page: the token's serial with two codes in a row from it, then the code it shows. */
    private static void enterToken(AppDriver app, String serial) {
        shows(app, "Register your hard token: enter its serial number and two codes in a row.");
        HardTokenRegistrationPage page = (HardTokenRegistrationPage) ((FragmentActivity) app.current).getSupportFragmentManager()
                .findFragmentByTag("call_manager").getChildFragmentManager().findFragmentByTag("auth_dialog")
                .getChildFragmentManager().findFragmentByTag("current_form_page");
        page.serialField.setText(serial);
        page.firstCodeField.setText(StepUpServices.tokenCode(serial));
        page.secondCodeField.setText(StepUpServices.tokenCode(serial + "+"));
        app.pressText("Submit");
        shows(app, "Enter the code shown on your hard token.");
        app.type("layout_wrapper", StepUpServices.tokenCode(serial));
        app.pressText("Submit");
    }

    private static void shows(AppDriver app, String text) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(text), 20000));
    }
}
