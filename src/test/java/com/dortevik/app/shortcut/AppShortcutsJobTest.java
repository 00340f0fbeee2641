/*
 * Checks the dynamic launcher shortcuts the app publishes at start, in their order, and that the
 * Transfers shortcut leads through the springboard and login to the new transfer form.
 * Notifications are switched off before the driver starts.
 */
package com.dortevik.app.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Launcher shortcuts: at start the app publishes its top features as shortcuts (for a user who keeps notifications off,
 * as the start screen checks); the Transfers shortcut opens the app, and after the login the new transfer form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AppShortcutsJobTest {

    @Test
    public void theTransfersShortcutOpensTheTransferFormAfterLogin() throws Exception {
        // Set before AppDriver is created, so the start screen already sees notifications
        // disabled.
        shadowOf((NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            List<ShortcutInfo> shortcuts = AppDriver.context().getSystemService(ShortcutManager.class).getDynamicShortcuts();
            assertEquals(List.of("Deposit", "Bill Pay", "Transfers", "Accounts"),
                    shortcuts.stream().map(s -> s.getShortLabel().toString()).collect(Collectors.toList()));

            // Index 2 is Transfers in the asserted order; its intent must first land on the
            // springboard.
            app.start(shortcuts.get(2).getIntent());
            assertTrue(app.waitFor(() -> app.current instanceof SpringboardActivity, 20000));
            app.settle();
            // The login goes through Accounts, yet the shortcut must still open
            // TransferCreateActivity, with Everyday Checking *3456 shown on the form.
            app.logIn("Accounts", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof TransferCreateActivity, 20000));
            app.settle();
            assertTrue(app.texts().contains("Everyday Checking *3456"));
        }
    }
}
