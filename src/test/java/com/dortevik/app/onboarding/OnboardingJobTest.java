/*
 * Presses the springboard's Get Started twice on one device. The first press shows the welcome and
 * marks exactly one device onboarded, and Log In leads to the login screen; after finishing that
 * screen and settling back on the springboard, the second press shows the already-seen text
 * instead of the welcome.
 */
package com.dortevik.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The springboard's Get Started: the bank's welcome for a device, once, offering to log in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class OnboardingJobTest {

    @Test
    public void theWelcomeShowsOnceAndLeadsToLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.pressItem("springboard", "Get Started");
            assertTrue(app.waitFor(() -> app.texts().contains("Your account is ready. Log in to start banking."), 10000));
            // Exactly one device in the bank is marked onboarded after the first welcome.
            assertEquals(1, app.server.bank().devices.values().stream().filter(d -> d.onboarded).count());
            app.pressText("Log In");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity, 10000));

            // Finishing the login screen returns to the springboard without logging in.
            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof SpringboardActivity, 10000));
            app.settle();
            app.pressItem("springboard", "Get Started");
            assertTrue(app.waitFor(() -> app.texts().contains("You have already seen the welcome on this device."), 10000));
            // The welcome text must be gone, not merely joined by the already-seen one.
            assertTrue(!app.texts().contains("Your account is ready. Log in to start banking."));
        }
    }
}
