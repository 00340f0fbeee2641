/*
 * Reacts to the push notifications switch on the configure push screen in one of two modes, fixed
 * at construction. With accessibilityMode set, turning on clears pushAlertOff and runs a
 * MarketingMessageHandler call for the push channel with true right away. Turning off asks for
 * confirmation first, and only then sets pushAlertOff and runs the same call with false. Without
 * accessibilityMode, turning on requests the notification permission and puts the switch back off,
 * and turning off does nothing.
 */
package app.alerts.listeners;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;

import app.navigation.PermissionType;
import app.requests.MarketingMessageHandler;
import app.resources.ResourceResolver;
import app.permissions.PermissionChecker;
import app.alerts.settings.NotificationChannel2;

public class PushToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean accessibilityMode;
    public final ConfigurePushActivity activity;
    public final Switch pushSwitch;

    public PushToggleListener(ConfigurePushActivity configurePushActivity, boolean accessibilityMode, Switch pushSwitch) {
        this.activity = configurePushActivity;
        this.accessibilityMode = accessibilityMode;
        this.pushSwitch = pushSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (this.accessibilityMode) {
            if (isChecked) {
                // Turning on needs no confirmation, so the flag, the call and the spoken
                // description are all updated at once.
                this.activity.pushAlertOff = false;
                this.activity.callManager.executeCall(false, new MarketingMessageHandler(NotificationChannel2.PUSH, true), false);
                ResourceResolver resources = ResourceResolver.instance;
                this.activity.pushContentDescription = resources.getTextValue(R.string.alias_alerts_push_turned_on_accessibility_txt);
                return;
            }
            // Turning off is not applied yet. The switch already shows off, but pushAlertOff, the
            // call and the description wait for the positive button.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setCancelable(true);
            ResourceResolver resources = ResourceResolver.instance;
            alertDialogBuilder.setTitle(resources.getTextValue(R.string.alias_alerts_push_turnoff_dialog_title_txt));
            alertDialogBuilder.setMessage(resources.getTextValue(R.string.alias_alerts_push_turnoff_dialog_description_txt));
            alertDialogBuilder.setPositiveButton(resources.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    PushToggleListener.this.activity.pushAlertOff = true;
                    PushToggleListener.this.activity.callManager.executeCall(false, new MarketingMessageHandler(NotificationChannel2.PUSH, false), false);
                    ResourceResolver instance = ResourceResolver.instance;
                    PushToggleListener.this.activity.pushContentDescription = instance.getTextValue(R.string.alias_alerts_push_turned_off_accessibility_txt);
                }
            });
            alertDialogBuilder.setNegativeButton(resources.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // setChecked(true) puts the switch back and, because the state changes, calls
                    // this listener again with isChecked true, which runs the turn-on branch
                    // above.
                    PushToggleListener.this.pushSwitch.setChecked(true);
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Because the dialog is cancelable, cancelling it is treated like the Cancel
                    // button.
                    PushToggleListener.this.pushSwitch.setChecked(true);
                }
            });
            alertDialogBuilder.create().show();
        } else if (isChecked) {
            // The switch is reverted right after the request. setChecked(false) calls this
            // listener again with false, which this mode ignores.
            PermissionChecker.requestPermission(this.activity, PermissionType.NOTIFICATIONS, 0);
            this.pushSwitch.setChecked(false);
        }
    }
}
