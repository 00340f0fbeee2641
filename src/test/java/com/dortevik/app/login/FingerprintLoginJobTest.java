/*
 * Drives the app through a password login with the fingerprint toggle on, then logs out and back
 * in by a simulated sensor touch. AndroidKeyStoreStandIn and the shadowed BiometricManager are set
 * up before AppDriver starts the app. touchSensor may only run once the login screen has shown a
 * BiometricPrompt, since it reaches into that prompt's session. The server side is checked through
 * app.server.bank(): the device's fingerprintToken after enrolment, and a session of kind
 * "fingerprint" after the second login.
 */
package com.dortevik.app.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import javax.crypto.Cipher;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.test.AndroidKeyStoreStandIn;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import bank.Bank;

/**
 * Fingerprint login: the login screen's toggle enrols the device at a password login (the server's token is kept under
 * the device's fingerprint key); the next login screen asks for the fingerprint, and the sensor logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class FingerprintLoginJobTest {

    /**
     * The user's enrolled finger on the sensor: the shown prompt succeeds and hands back the cipher the app gave it,
     * now unlocked (Robolectric's prompt succeeds without it).
     */
    private static void touchSensor(Cipher cipher) {
        // Reads the session Robolectric holds for the prompt being shown; it exists only after the
        // app has called authenticate, which the caller waits for.
        Object session = ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession");
        BiometricPrompt.AuthenticationCallback callback = ReflectionHelpers.getField(session, "callback");
        // AuthenticationResult has no public constructor, so it is built by reflection, with a
        // CryptoObject wrapping the app's own cipher and the biometric result type; the success
        // callback then gets that same cipher back.
        callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, new BiometricPrompt.CryptoObject(cipher)),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
    }

    @Test
    public void theUserEnrolsAtLoginAndLaterLogsInWithTheirFingerprint() throws Exception {
        // Both device settings are made before AppDriver starts the app: the key store install,
        // and the BiometricManager shadow reporting that authentication is possible.
        AndroidKeyStoreStandIn.install();
        ((ShadowBiometricManager) Shadow.extract(AppDriver.context().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.pressItem("springboard", "Accounts");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity, 10000));
            app.type("txt_username", "jsmith");
            app.type("txt_password", "Passw0rd!");
            app.press("enable_fingerprint_toggle");
            app.press("b_submit");
            assertTrue(app.waitFor(() -> app.texts().contains("You can now log in with your fingerprint."), 20000));
            // The first device in the bank's map is taken as the one this app just enrolled.
            Bank.Device device = app.server.bank().devices.values().iterator().next();
            assertNotNull("the device holds a fingerprint token", device.fingerprintToken);
            // Pressing OK on the enrolment notice moves on to the dashboard, recognised by the
            // seeded savings account name.
            app.pressText("OK");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("High Yield Savings"), 20000));

            app.logOut();
            app.pressItem("springboard", "Accounts");
            // The login screen must be current and must have shown its prompt before the sensor
            // can be touched; nothing is typed this time.
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity && ShadowBiometricPrompt.getCurrentPrompt() != null, 10000));
            // The cipher is read from the LoginActivity's own field, so the unlocked object handed
            // back is the one that activity is waiting for.
            touchSensor(((LoginActivity) app.current).cipher);
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("High Yield Savings"), 20000));
            // The session kind tells this login apart from the earlier password one.
            assertTrue(app.server.bank().sessions.values().stream().anyMatch(s -> "fingerprint".equals(s.kind)));
        }
    }
}
