/*
 * Keeps the push vibration preference and the screen's vibration content description matched to a
 * switch. A checked switch writes true under the vibration-enabled key and picks the turned-on
 * text. An unchecked switch writes false and picks the turned-off text.
 */
package app.alerts.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

public class PushVibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ConfigurePushActivity activity;
    public final SharedPreferences preferences;

    public PushVibrationToggleListener(ConfigurePushActivity configurePushActivity, SharedPreferences sharedPreferences) {
        this.activity = configurePushActivity;
        this.preferences = sharedPreferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Both branches write the key and the description together, so after any toggle
            // through this listener, both match the new state.
            this.preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", true).apply();
            ConfigurePushActivity pushActivity = this.activity;
            pushActivity.vibrationContentDescription = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_vibrate_turned_on_accessibility_txt);
            return;
        }
        this.preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", false).apply();
        ConfigurePushActivity pushActivity = this.activity;
        pushActivity.vibrationContentDescription = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);
    }
}
