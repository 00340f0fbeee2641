/*
 * Shows the push alert settings: a main on/off switch, plus sound and vibration switches. Their
 * state comes from the system notification setting, the pushAlertOff flag and the default
 * SharedPreferences. onAfterCreate only reads pushAlertOff from the launching intent and sets up
 * the layout and toolbar. onResume rebuilds every label, switch state, accessibility text and
 * listener each time it runs, so a change to the system notification setting is picked up on
 * return. onCallStartedExtras handles request type 4; on code 200 it stores pushAlertOff, returns
 * it in the result and finishes.
 */
package com.dortevik.app.alerts.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import alerts.config.PushNotificationSettingsFragment;
import app.alerts.listeners.BaseDeliveryActivity;
import app.alerts.listeners.PushSoundToggleListener;
import app.alerts.listeners.PushToggleListener;
import app.alerts.listeners.PushVibrationToggleListener;

public class ConfigurePushActivity extends BaseDeliveryActivity {

    /**
     * These accessibility texts are chosen in onResume and applied to the switches at its end. A
     * path that does not assign one leaves its earlier value in place, which is null before the
     * first assignment.
     */
    public String pushContentDescription;
    public String soundContentDescription;
    public String vibrationContentDescription;
    /**
     * Starts from the SET_PUSH_ALERT_OFF intent extra, or false if that extra is absent. It is
     * public, and whatever value it holds when a type 4, code 200 result arrives is what gets
     * stored and returned.
     */
    public boolean pushAlertOff;

    @Override
    public void onCallStartedExtras(int requestType, int requestCode, Bundle data) {
        super.onCallStartedExtras(requestType, requestCode, data);

        String sMessage;
        switch (requestType) {
            case 4:
                switch (requestCode) {
                    case 200:
                        // apply() writes asynchronously. Because the same value also goes into the
                        // result intent, the caller does not depend on the write having finished.
                        SharedPreferences preferences =
                                PreferenceManager.getDefaultSharedPreferences(this);
                        preferences.edit().putBoolean(
                                "com.dortevik.extra.SET_PUSH_ALERT_OFF", pushAlertOff).apply();
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI", true);
                        intent.putExtra("com.dortevik.extra.SET_PUSH_ALERT_OFF", pushAlertOff);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case 201:
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        // This is read before any view exists, so onResume can rely on it for the first pass.
        pushAlertOff = getIntent().getBooleanExtra(
                "com.dortevik.extra.SET_PUSH_ALERT_OFF", false);
        setContentView(R.layout.alerts_configure_delivery_option_template_2);
        UiHelper.getLogSink().logEvent(2222);

        String sToolbarTitle = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_pushalerts_title_txt);
        UiHelper.setupSimpleActionBar(this, sToolbarTitle);
    }

    /**
     * Views are looked up again on every resume, and their state is set from scratch.
     */
    @Override
    public void onResume() {
        /* Set up all of the widgets in onResume. */
        super.onResume();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Get references to all themed views
        TextView configurationMessageTextView =
                findViewById(R.id.configure_delivery_options_config_message);

        TextView pushMessageLabel =
                findViewById(R.id.configure_push_delivery_option_message_label);
        Switch pushToggleSwitch = findViewById(R.id.pushToggleSwitch);
        // Each switch requests focus in turn, so a later successful request takes focus away from
        // an earlier one.
        pushToggleSwitch.requestFocus();

        TextView pushSoundLabel =
                findViewById(R.id.configure_push_delivery_sound_label);
        Switch pushToggleSoundSwitch = findViewById(R.id.pushToggleSoundSwitch);
        pushToggleSoundSwitch.requestFocus();

        TextView pushVibrationLabel =
                findViewById(R.id.configure_push_delivery_vibration_label);
        Switch  pushToggleVibrationSwitch = findViewById(R.id.pushToggleVibrationSwitch);
        pushToggleVibrationSwitch.requestFocus();

        // This reads the app-level notification permission from the system, so turning
        // notifications off in system settings forces every switch off below.
        boolean bPushAllowed  = NotificationManagerCompat.from(this).areNotificationsEnabled();

        String title = ResourceResolver
                .instance.getTextValue(R.string.alias_alerts_push_configmessage_txt);

        String pushLabelAlertsOnOff = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_push_description_txt);

        // Setup labels
        //First Row
        pushMessageLabel.setText(pushLabelAlertsOnOff);

        String pushSoundLabelText = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_push_sound_description_txt);
        pushSoundLabel.setText(pushSoundLabelText);

        String vibrationLabelText = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_push_vibration_description_txt);
        pushVibrationLabel.setText(vibrationLabelText);

        // The main switch shows on only when the system allows notifications and pushAlertOff is
        // false. In every other case all three switches show off.
        if (bPushAllowed && !pushAlertOff) {
            //First Switch Row
            pushToggleSwitch.setChecked(true);
            pushContentDescription = ResourceResolver.instance.getTextValue(
                    R.string.alias_alerts_push_turned_on_accessibility_txt);
            
            // Set initial values for all of the switches
            if (preferences.contains("com.dortevik.extra.IS_PUSH_SOUND_ENABLED")) {
                // A stored preference is used as-is. On this path soundContentDescription is not
                // reassigned, so it keeps whatever value it held before.
                boolean bPushSoundEnabled =
                        preferences.getBoolean(
                                "com.dortevik.extra.IS_PUSH_SOUND_ENABLED", false);
                pushToggleSoundSwitch.setChecked(bPushSoundEnabled);
            } else {
                // When no value is stored, false is written, so the next resume takes the
                // stored-value branch instead.
                pushToggleSoundSwitch.setChecked(false);
                soundContentDescription = ResourceResolver.instance.getTextValue(
                        R.string.alias_alerts_push_sound_turned_off_accessibility_txt);
                preferences.edit().putBoolean(
                        "com.dortevik.extra.IS_PUSH_SOUND_ENABLED", false).apply();
            }
            if (preferences.contains("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED")) {
                boolean bVibrateEnabled =
                        preferences.getBoolean(
                                "com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", false);
                pushToggleVibrationSwitch.setChecked(bVibrateEnabled);
            } else {
                pushToggleVibrationSwitch.setChecked(false);
                vibrationContentDescription = ResourceResolver.instance.getTextValue(
                        R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);
                preferences.edit().putBoolean(
                        "com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", false).apply();
            }
        } else {
            // Preferences are left untouched here, so the stored sound and vibration choices come
            // back once push is allowed and switched on again.
            pushToggleSwitch.setChecked(false);
            pushToggleSoundSwitch.setChecked(false);
            pushToggleVibrationSwitch.setChecked(false);

            pushContentDescription = ResourceResolver.instance.getTextValue(
                    R.string.alias_alerts_push_turned_off_accessibility_txt);
            soundContentDescription = ResourceResolver.instance.getTextValue(
                    R.string.alias_alerts_push_sound_turned_off_accessibility_txt);

            vibrationContentDescription = ResourceResolver.instance.getTextValue(
                    R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);
        }

        // Setup text for the configuration message
        configurationMessageTextView.setText(title);

        // Setup toggle listener
        pushToggleSwitch.setOnCheckedChangeListener(
                new PushToggleListener(this, bPushAllowed, pushToggleSwitch));

        // On the first resume no listener is attached yet, so the setChecked calls above fire
        // nothing. On later resumes, the listeners from the previous pass are still attached while
        // those calls run.
        pushToggleSoundSwitch.setOnCheckedChangeListener(
                new PushSoundToggleListener(this, preferences));

        pushToggleVibrationSwitch.setOnCheckedChangeListener(
                new PushVibrationToggleListener(this, preferences));

        // From API 26 the sound and vibration rows are hidden. Below that, a
        // PushNotificationSettingsFragment is added to fragment_container under its TAG, unless
        // one with that TAG is already present.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            pushSoundLabel.setVisibility(View.GONE);
            pushToggleSoundSwitch.setVisibility(View.GONE);
            pushVibrationLabel.setVisibility(View.GONE);
            pushToggleVibrationSwitch.setVisibility(View.GONE);
        } else {
            // If we are on API 25 or lower, show the push notification settings fragment.
            FragmentManager fm = getSupportFragmentManager();
            // The tag lookup stops repeated onResume calls from stacking several copies of the
            // fragment in the container.
            if (fm.findFragmentByTag(PushNotificationSettingsFragment.TAG) == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                PushNotificationSettingsFragment fragment = new PushNotificationSettingsFragment();
                transaction.add(R.id.fragment_container, fragment,
                        PushNotificationSettingsFragment.TAG);
                // commit() is asynchronous, so the fragment is attached on a later pass of the
                // main thread, not right away.
                transaction.commit();
            }

        }
        // Set content description
        pushToggleSwitch.setContentDescription(pushContentDescription);
        // On API 26 and up these two switches are hidden, but they still get their descriptions.
        pushToggleSoundSwitch.setContentDescription(soundContentDescription);
        pushToggleVibrationSwitch.setContentDescription(vibrationContentDescription);
    }
}
