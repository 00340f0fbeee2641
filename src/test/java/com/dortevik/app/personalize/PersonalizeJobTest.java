/*
 * Walks the Personalize screen through each setting in turn in one session, checking every change
 * on screen and in the bank server's records or the device's services. The order matters:
 * automatic login is turned on before background sync is chosen, and returning to the password
 * login must clear the automatic-login token and cancel the sync job created earlier. The session
 * then logs out and in again, enables fingerprint login, and finally switches the language, which
 * restarts the app on the splash screen. The four static helpers wrap the login-type dialog, the
 * sync dialog, a WorkInfo lookup and a text wait.
 */
package com.dortevik.app.personalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;

import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AndroidKeyStoreStandIn;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.idling.LoginTypeResolver;
import app.idling.SessionChecker;

/**
 * Personalize: the start screen, the account order, automatic login (after the password), background sync and its
 * shortcuts, PIN login on and off, fingerprint login (enrolled with the password), and the language; the next login opens the chosen start screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class PersonalizeJobTest {

    @Test
    public void theSettingsAreSavedAndTheNextLoginOpensTheStartScreen() throws Exception {
        // The key store is installed, and WorkManager started, before the first login, so the app
        // runs with both from the start.
        AndroidKeyStoreStandIn.install();
        try (AppDriver app = new AppDriver()) {
            AppDriver.startWorkManager();
            app.logInToDashboard();
            app.openMenuItem("Personalize");
            app.settle();
            app.pressItem("recycler_view", "Start screen");
            app.pressItem("select_dialog_listview", "Transfers");
            shows(app, "Your start screen was saved.");
            assertEquals("transfers", app.server.bank().customerPreferences.get("jsmith").get("STARTSCREEN"));

            // the savings account dragged above the checking account
            app.pressItem("recycler_view", "Primary Account");
            // The reorder is done directly on the accounts view group: the child at index 1 is
            // removed and added back at index 0, so after saving, the server's first two accounts
            // read 1000654321 then 1000123456.
            ViewGroup accounts = app.view("accounts");
            View savings = accounts.getChildAt(1);
            accounts.removeView(savings);
            accounts.addView(savings, 0);
            app.press("btn_accept");
            shows(app, "Your accounts were reordered.");
            assertEquals(Arrays.asList("1000654321", "1000123456"), app.server.bank().user("jsmith").accounts.subList(0, 2));

            // automatic login: the bank asks for the password first (a wrong one is refused)
            chooseLoginType(app, "Automatic login", "wrong");
            // The refusal comes in a dialog that must be dismissed with OK before the second
            // attempt.
            shows(app, "The password you entered is incorrect.");
            app.pressText("OK");
            chooseLoginType(app, "Automatic login", "Passw0rd!");
            shows(app, "Automatic login is on for this device.");
            // The automatic-login token kept on the device must match a server token whose kind is
            // autologin.
            String token = new SessionChecker(AppDriver.context()).getToken();
            assertEquals("autologin", app.server.bank().smartTextTokens.get(token).kind);

            // background sync every 15 minutes: a periodic WorkManager job; then balances in the shortcuts
            syncEvery15Minutes(app);
            // The periodic job is found by its tag; the returned WorkInfo is a snapshot, so its
            // later state is read again through state().
            List<WorkInfo> sync = WorkManager.getInstance(AppDriver.context()).getWorkInfosByTag("action.SYNC//AccountListRequest").get();
            assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
            app.scrollTo("recycler_view", "Show balances in app shortcuts");
            app.pressItem("recycler_view", "Show balances in app shortcuts");
            List<String> shortcuts = AppDriver.context().getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                    .map(s -> s.getShortLabel() + " " + s.getLongLabel()).collect(Collectors.toList());
            // Each shortcut is read as short label, a space, then long label; an absent long label
            // prints as null under Java string concatenation, and the balance appears abbreviated
            // as 10.25K.
            assertTrue(shortcuts.toString(), shortcuts.contains("High ... : 10.25K null"));

            // PIN login on, then off (security)
            app.pressItem("recycler_view", "Turn on PIN login"); // the list scrolls to it
            app.pressText("Accept");
            app.type("passcode_view", "2468");
            app.type("confirm_passcode_view", "2468");
            shows(app, "PIN login is on.");
            app.pressItem("recycler_view", "Turn off PIN login");
            app.pressText("Accept");
            shows(app, "PIN login is off.");
            // Turning PIN login off clears the pin on the first device the server records.
            assertNull(app.server.bank().devices.values().iterator().next().pin);

            // back to the password (asked again): automatic login's token and the sync job are gone
            chooseLoginType(app, "Password", "Passw0rd!");
            shows(app, "Automatic login is off.");
            // Going back to the password removes the stored token, so getToken returns null, and
            // the sync job is awaited until its state reads CANCELLED.
            assertNull(new SessionChecker(AppDriver.context()).getToken());
            assertTrue(app.waitFor(() -> state(sync.get(0)) == WorkInfo.State.CANCELLED, 20000));

            // Two back presses leave Personalize and reach the dashboard before logging out.
            app.back();
            app.settle();
            app.back();
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 10000));
            app.logOut();
            app.logIn("Accounts", "jsmith", "Passw0rd!");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Smart Transfers"), 20000));

            // fingerprint login: with a finger set up on the device's sensor, the password enrols this device
            ((ShadowBiometricManager) Shadow.extract(AppDriver.context().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
            // The biometric manager was told a finger can authenticate before Personalize is
            // opened, so Fingerprint is offered as a login type.
            app.openMenuItem("Personalize");
            app.settle();
            app.scrollTo("recycler_view", "Login type");
            app.pressItem("recycler_view", "Login type");
            app.pressItem("select_dialog_listview", "Fingerprint");
            shows(app, "Log in with fingerprint");
            app.type("txt_username", "jsmith");
            app.type("txt_password", "Passw0rd!");
            app.pressText("Log in");
            shows(app, "You can now log in with your fingerprint.");
            assertNotNull(app.server.bank().devices.values().iterator().next().fingerprintToken);
            assertEquals("FINGERPRINTLOGIN", new LoginTypeResolver(AppDriver.context()).getCurrentLoginType().name());
            app.pressText("OK");

            // a language change restarts the app in it: the new process's splash screen loads the bank's content in Spanish
            JsonObject spanish = app.server.bank().content.getAsJsonObject("default").getAsJsonObject("en").deepCopy();
            // The Spanish content is a deep copy of the English one with only the accounts-button
            // string changed, so seeing Cuentas shows the es content was loaded and not the
            // English.
            spanish.getAsJsonObject("strings").addProperty("mainoptions_accountsbutton_txt", "Cuentas");
            app.server.bank().content.getAsJsonObject("default").add("es", spanish);
            app.pressItem("recycler_view", "Language");
            app.pressItem("select_dialog_listview", "Español");
            app.pressText("Restart");
            // The chosen language is saved in the default shared preferences before the restart.
            assertEquals("es", PreferenceManager.getDefaultSharedPreferences(AppDriver.context()).getString("preference_key_language", null));
            // The restart is read as the next activity started on the application, and it must
            // target SplashScreen.
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
            assertTrue("the bank's content in the language " + app.texts(), app.waitFor(() -> app.current instanceof SpringboardActivity
                    && app.texts().contains("Cuentas"), 20000));
        }
    }

    /** On Personalize: chooses the login type and answers the bank's password form. */
    public static void chooseLoginType(AppDriver app, String type, String password) {
        app.scrollTo("recycler_view", "Login type");
        app.pressItem("recycler_view", "Login type");
        app.pressItem("select_dialog_listview", type);
        // Every type except Password first shows a notice that needs Continue; all types then
        // reach the same password form.
        if (!type.equals("Password")) {
            app.pressText("Continue");
        }
        shows(app, "Verify your password");
        app.type("answer", password);
        app.pressText("Verify");
    }

    /** On Personalize, with automatic login on: background sync every 15 minutes. */
    public static void syncEvery15Minutes(AppDriver app) {
        // The item may lie below the visible list, so it is scrolled into view before being
        // pressed.
        app.scrollTo("recycler_view", "Background sync");
        app.pressItem("recycler_view", "Background sync");
        app.pressItem("select_dialog_listview", "Every 15 minutes");
        app.pressText("Confirm");
    }

    private static WorkInfo.State state(WorkInfo work) {
        try {
            // Queries WorkManager again by the job's id, because a WorkInfo keeps the state it had
            // when fetched; the future's checked exceptions are wrapped so the method can run
            // inside a waitFor lambda.
            return WorkManager.getInstance(AppDriver.context()).getWorkInfoById(work.getId()).get().getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void shows(AppDriver app, String text) {
        // Fails with the current activity and visible texts if the text never appears within the
        // wait.
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(text), 20000));
    }
}
