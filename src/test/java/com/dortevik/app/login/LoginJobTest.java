/*
 * Runs four user journeys, each on its own AppDriver. setUp launches the app to the springboard
 * and checks its Accounts entry, and tearDown closes the driver after every test, pass or fail.
 * Each test logs in through the Accounts entry with app.logIn, waits on screen texts or the
 * current activity, and then checks what the bank recorded.
 */
package com.dortevik.app.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start, login and logout against the stand-in bank server, as a user goes: springboard, login screen, dashboard with the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class LoginJobTest {

    // Replaced in setUp before every test and closed in tearDown, so no test reuses another's
    // driver.
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launchToSpringboard();
        assertTrue(app.texts().contains("Accounts"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theSeededUserReachesTheDashboardWithTheirAccounts() {
        app.logIn("Accounts", "jsmith", "Passw0rd!");
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity
                && app.texts().contains("High Yield Savings"), 20000));
        assertTrue(app.texts().contains("Everyday Checking"));
        assertTrue(app.texts().contains("$10,250.00"));
        // The first account's history arrives after the dashboard, so it gets its own wait.
        assertTrue("the first account's history shows", app.waitFor(() -> app.texts().contains("Corner Coffee"), 10000));
    }

    @Test
    public void aNewDeviceAsksTheSecurityQuestionAndTheTermsBeforeTheDashboard() {
        // mjones logs in on a device the bank has not seen, so the security question comes before
        // the terms and the dashboard.
        app.logIn("Accounts", "mjones", "Secret#22");
        assertTrue(app.waitFor(() -> app.texts().contains("In what city were you born?"), 20000));
        app.type("answer", "Springfield");
        app.pressText("OK");
        assertTrue("the terms of use are offered", app.waitFor(() -> app.texts().contains("I agree"), 20000));
        app.pressText("I agree");
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("$640.10"), 20000));
        // Accepting the terms must also be recorded on the bank's user record, not only shown on
        // screen.
        assertTrue(app.server.bank().user("mjones").termsAccepted);
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorText() {
        app.logIn("Accounts", "jsmith", "wrong");
        // The failure message carries the current screen and its texts, to show where the flow
        // stopped.
        assertTrue(app.current + " " + app.texts(),
                app.waitFor(() -> app.texts().contains("The username or password you entered is incorrect."), 20000));
        assertFalse(app.current instanceof DashboardActivity);
    }

    @Test
    public void loggingOutEndsTheSessionAndReturnsToTheSpringboard() {
        app.logIn("Accounts", "jsmith", "Passw0rd!");
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));
        assertFalse(app.server.bank().sessions.isEmpty());
        // Log Out sits in the auxiliary menu; btn_logout opens a confirmation whose Log Out text
        // must also be pressed.
        app.press("btn_auxmenu");
        assertTrue(app.waitFor(() -> app.texts().contains("Log Out"), 10000));
        app.press("btn_logout");
        app.pressText("Log Out");
        assertTrue(app.waitFor(() -> app.current instanceof SpringboardActivity, 20000));
        // The server ends the session after the screen change, so this waits rather than asserting
        // at once.
        assertTrue("the server ended the session", app.waitFor(() -> app.server.bank().sessions.isEmpty(), 10000));
    }
}
