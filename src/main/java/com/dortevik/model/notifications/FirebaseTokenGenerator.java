/*
 * Keeps the current FCM registration token in default SharedPreferences under
 * "FCMRegistrationToken". When the service is created, it asks FirebaseInstanceId for the token
 * asynchronously and stores it once the task succeeds. onNewToken stores each refreshed token the
 * same way, and each write replaces the previous value.
 */
package com.dortevik.model.notifications;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.preference.PreferenceManager;

public class FirebaseTokenGenerator extends FirebaseMessagingService {


    @Override
    public void onCreate () {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed task returns early, so the stored token stays as it was.
                    if (! task.isSuccessful()) {
                        task.getException();
                        return;
                    }

                    final String token = task.getResult().getToken();
                    saveToken(token);
                });
    }

    @Override
    public void onNewToken (@NonNull String token) {
        saveToken(token);
    }

    public final void saveToken (String token) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply commits in memory at once and writes to disk asynchronously.
        preferences.edit()
                .putString("FCMRegistrationToken", token)
                .apply();
    }
}
