/*
 * Starts Firebase if none is running, then hands the app a new messaging token through its token
 * service and a data message through its message service. It checks the posted notification and
 * follows its tap. The tap starts at the splash screen, which asks for a login; after login the
 * dashboard shows and the server's device record holds the token. The token arrives before login
 * and is checked only at the end, so the login carries it to the server.
 */
package com.dortevik.model.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Push: the messaging token Firebase issues reaches the bank at login (notificationtoken); a message with a title and a
 * body posts a notification, and tapping it opens the app, which asks for the login and then shows the accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PushJobTest {

    @Test
    public void theTokenReachesTheBankAndAMessageOpensTheApp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The device's Firebase, as its init provider starts it with the app's project values.
            if (FirebaseApp.getApps(AppDriver.context()).isEmpty()) {
                // FirebaseApp.initializeApp throws if a default app already exists, hence the
                // emptiness check; the services built below need a default app.
                FirebaseApp.initializeApp(AppDriver.context(), new FirebaseOptions.Builder()
                        .setApplicationId("1:0:android:0").setApiKey("stand-in").setProjectId("stand-in").build());
            }
            app.launchToSpringboard();
            // Robolectric builds and creates the service, and the token callback is invoked
            // directly, as the messaging library would do.
            Robolectric.buildService(FirebaseTokenGenerator.class).create().get().onNewToken("push-token-1");

            // The message carries only data fields, and the notification's title and body must
            // come from them.
            Robolectric.buildService(FirebaseMessageHandler.class).create().get().onMessageReceived(new RemoteMessage.Builder("bank@fcm")
                    .addData("title", "Deposit received").addData("body", "A deposit of $50.00 posted.").build());
            NotificationManager notifications = (NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification checked is the first one the shadow notification manager holds.
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Deposit received", shadowOf(posted).getContentTitle().toString());
            assertEquals("A deposit of $50.00 posted.", shadowOf(posted).getContentText().toString());

            // The intent saved in the notification's PendingIntent is started, as a tap would
            // start it.
            app.start(shadowOf(posted.contentIntent).getSavedIntent());
            // With no session open, the app lands on the splash screen first and then asks for a
            // login.
            assertTrue(app.current instanceof SplashScreen);
            assertTrue(app.waitFor(() -> app.texts().contains("Login required"), 10000));
            app.type("txt_username", "jsmith");
            app.type("txt_password", "Passw0rd!");
            app.pressText("Log in");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("High Yield Savings"), 20000));
            // The first device the server knows must hold the token delivered before login.
            assertEquals("push-token-1", app.server.bank().devices.values().iterator().next().notificationToken);
        }
    }
}
