/*
 * Keeps the push sound preference and the configure push screen's spoken description in step with
 * a switch. Checking it stores true under the sound-enabled key and sets the turned-on
 * description. Unchecking it stores false and sets the turned-off one.
 */
package app.alerts.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

public class PushSoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ConfigurePushActivity activity;
    public final SharedPreferences preferences;

    public PushSoundToggleListener(ConfigurePushActivity configurePushActivity, SharedPreferences sharedPreferences) {
        this.activity = configurePushActivity;
        this.preferences = sharedPreferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in this process already sees the new value.
            this.preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_SOUND_ENABLED", true).apply();
            ConfigurePushActivity pushActivity = this.activity;
            pushActivity.soundContentDescription = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_sound_turned_on_accessibility_txt);
            return;
        }
        this.preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_SOUND_ENABLED", false).apply();
        ConfigurePushActivity pushActivity = this.activity;
        pushActivity.soundContentDescription = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_sound_turned_off_accessibility_txt);
    }
}
