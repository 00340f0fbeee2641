/*
 * Sets the crash flag before login, opens the Crash Test menu row, and expects the opened screen
 * to throw its fixed message while the driver waits.
 */
package com.dortevik.app.errortesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The crash test: its menu row (its flag set) opens CrashAppActivity, which throws when it shows, as written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class CrashAppJobTest {

    @Test
    public void theCrashButtonOpensAScreenThatThrows() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The flag is set before login, so the menu is built with the Crash Test row in it.
            app.setFlag("is_crash_app_enabled", true);
            app.logInToDashboard();
            app.openMenuItem("Crash Test");
            // The condition is never true, so without a throw the wait would simply end after 10
            // seconds and assertThrows would fail; the exception surfaces from the app work that
            // runs during waitFor.
            RuntimeException thrown = assertThrows(RuntimeException.class, () -> app.waitFor(() -> false, 10000));
            assertEquals("Crashing app on purpose.", thrown.getMessage());
        }
    }
}
