/*
 * Opens the splash screen with the notification launch action while no one is logged in, then
 * works the login dialog that appears instead of the dashboard. The dialog's positive button is
 * read from the latest AlertDialog to check that it starts disabled. The fields are then filled
 * twice, first with a wrong password and then the seeded one.
 */
package com.dortevik.app.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Login required": a screen that needs a session, opened while logged out (here the dashboard a tapped notification
 * opens), shows the login dialog; a wrong password shows the server's error, the right one opens the pending screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class LoginDialogJobTest {

    @Test
    public void theLoginDialogHoldsThePendingScreenUntilTheUserLogsIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            // Launching to the springboard first leaves the app running with no session when the
            // notification action arrives.
            app.start(new Intent(AppDriver.context(), SplashScreen.class)
                    .setAction("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION"));
            assertTrue(app.waitFor(() -> app.texts().contains("Login required"), 10000));
            assertFalse(app.current instanceof DashboardActivity);
            // With both fields still empty, the Log in button must be disabled.
            assertFalse("Log in waits for both fields", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

            app.type("txt_username", "jsmith");
            app.type("txt_password", "wrong");
            app.pressText("Log in");
            assertTrue(app.waitFor(() -> app.texts().contains("The username or password you entered is incorrect."), 20000));
            assertFalse(app.current instanceof DashboardActivity);

            // OK dismisses the server's error; both fields are typed again before the second try.
            app.pressText("OK");
            app.type("txt_username", "jsmith");
            app.type("txt_password", "Passw0rd!");
            app.pressText("Log in");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("High Yield Savings"), 20000));
            // The bank now holds a session for the user who logged in through the dialog.
            assertTrue(app.server.bank().sessions.values().stream().anyMatch(s -> s.uid.equals("jsmith")));
        }
    }
}
