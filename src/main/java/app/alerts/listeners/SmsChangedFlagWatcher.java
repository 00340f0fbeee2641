/*
 * Text watcher that sets the SMS screen's secondaryDirty flag whenever the watched text changes.
 * It only ever sets the flag to true and never clears it.
 */
package app.alerts.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dortevik.app.alerts.activity.ConfigureSmsActivity;

public class SmsChangedFlagWatcher implements TextWatcher {
    public final ConfigureSmsActivity activity;

    public SmsChangedFlagWatcher(ConfigureSmsActivity configureSmsActivity) {
        this.activity = configureSmsActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // This fires for programmatic setText calls too, not only for typing.
        this.activity.secondaryDirty = true;
    }
}
