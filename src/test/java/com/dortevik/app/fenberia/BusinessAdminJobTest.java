/*
 * Opens the business approvals screen, waits for its listed file, then opens the mobile users
 * admin from the menu and unlocks a user. The unlock is checked on screen, by the lock reason text
 * going away, and in the bank's record for that user, whose lock flag and failed-login count must
 * both be reset.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The business approvals list and the mobile users' admin, opened from the menu: a user unlocked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class BusinessAdminJobTest {

    @Test
    public void approvalsAreListedAndAUserIsUnlocked() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Approvals", "payroll_0412.ach")) {
            app.openMenuItem("Mobile Users");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Lee Park"), 20000));
            // The second lock icon on screen matches the bank's user record at index 1, which is
            // checked below.
            app.press("lockImageView@2");
            app.pressText("Confirm");
            // The lock reason text disappears once the screen reloads after the unlock is
            // confirmed.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> !app.texts().contains("Locked after failed logins"), 20000));
            assertEquals(false, business(app).mobileUsers.get(1).get("is_locked").getAsBoolean());
            assertEquals(0, business(app).mobileUsers.get(1).get("invalid_number_of_logins").getAsInt());
        }
    }
}
