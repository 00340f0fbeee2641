/*
 * Turns each received FCM data message into a local notification. The data map's title and body
 * entries go to PushNotifier with an intent that opens SplashScreen under a
 * launch-from-notification action. FLAG_ACTIVITY_CLEAR_TOP reuses an existing SplashScreen in the
 * task and finishes the activities above it. A missing key gives a null title or body.
 */
package com.dortevik.model.notifications;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import app.idling.PushNotifier;
import com.dortevik.app.login.splashscreen.SplashScreen;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived (@NonNull RemoteMessage message) {

        
        if (message.getData() != null) {

            final String title = message.getData().get("title");
            final String body = message.getData().get("body");

            PushNotifier notifier = new PushNotifier(this);
            Intent launchIntent = new Intent(this, SplashScreen.class);
            launchIntent.setAction("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifier.showNotification(title, body, launchIntent);
        }

    }

}
