/*
 * Logs in with a password, turns on PIN login in Personalize by entering 2468 twice, backs out to
 * the dashboard, logs out and returns through the Accounts entry. The login screen then takes the
 * PIN: 1111 is refused with the server's error, and 2468 reaches the dashboard and leaves a
 * session of kind "pin" in the bank.
 */
package com.dortevik.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PIN login: the user turns it on in Personalize (a PIN entered twice), logs out, and logs in with the PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class PinLoginJobTest {

    @Test
    public void aUserWhoSetAPinLogsInWithIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Personalize");
            app.settle();
            // The row may sit below the visible part of the list, so it is scrolled into view
            // before it is pressed.
            app.scrollTo("recycler_view", "Turn on PIN login");
            app.pressItem("recycler_view", "Turn on PIN login");
            app.pressText("Accept");
            app.type("passcode_view", "2468");
            app.type("confirm_passcode_view", "2468");
            assertTrue(app.waitFor(() -> app.texts().contains("PIN login is on."), 10000));
            // The PIN is read from the first registered device in the bank, taken as the one this
            // app uses.
            assertEquals("2468", app.server.bank().devices.values().iterator().next().pin);

            // Two back presses lead from the PIN screen to the dashboard; settle lets the first
            // finish before the second.
            app.current.onBackPressed();
            app.settle();
            app.current.onBackPressed();
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 10000));
            app.logOut();
            app.pressItem("springboard", "Accounts");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity, 10000));
            // b_revert being shown means the login screen opened in PIN mode.
            assertTrue("the way back to the password login shows", app.view("b_revert").isShown());
            app.type("passcode_view", "1111");
            // No button is pressed after the four digits, so typing them is enough to submit.
            assertTrue(app.waitFor(() -> app.texts().contains("The PIN you entered is incorrect."), 20000));
            app.pressText("OK");
            app.type("passcode_view", "2468");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("High Yield Savings"), 20000));
            assertTrue(app.server.bank().sessions.values().stream().anyMatch(s -> "pin".equals(s.kind)));
        }
    }
}
