/*
 * Opens an editor when an alert row is tapped, chosen by what the row's AlertSettings allows: time
 * of day, then an integer threshold, then a threshold or keyword. The first two editors build a
 * new AlertSettings from the tapped one, put the picked value on it and set readOnly. They then
 * pass it, with the adapter, to the activity's replaceAlert and then to showMarketingMessage. The
 * third case goes to the activity's enable dialog. A row allowing none of these does nothing.
 */
package app.alerts.listeners;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.App;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.firstunited.R;

import java.math.BigInteger;
import java.util.Calendar;

import app.list.adapters.AlertListAdapter;
import app.resources.ResourceResolver;
import app.alerts.settings.AlertSettings;
import app.ui.util.UiHelper;

public class AlertsItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertsDisplayActivity activity;
    public final AlertListAdapter presenter;

    public AlertsItemClickListener(AlertsDisplayActivity alertsDisplayActivity, AlertListAdapter alertListAdapter) {
        this.activity = alertsDisplayActivity;
        this.presenter = alertListAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final AlertSettings alertSettings = (AlertSettings) adapterView.getItemAtPosition(position);
        // Only the first matching flag counts, so a row allowing both time of day and a threshold
        // gets the time picker.
        if (alertSettings.allowTimeOfDay) {
            UiHelper.getLogSink().logEvent(2213);
            final Calendar calendar = alertSettings.timeOfDay;
            // Calendar field 11 is HOUR_OF_DAY (0 to 23) and 12 is MINUTE, so a stored 18:30 opens
            // the picker at 18 and 30.
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            new TimePickerDialog(this.activity, new TimePickerDialog.OnTimeSetListener() {
                @Override // android.app.TimePickerDialog.OnTimeSetListener
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {
                    UiHelper.getLogSink().logEvent(2217);
                    // The picked hour and minute are set on the new instance's timeOfDay, and that
                    // instance, not the tapped one, is what replaceAlert receives.
                    AlertSettings updatedSettings = new AlertSettings(alertSettings);
                    updatedSettings.timeOfDay.set(11, hourOfDay);
                    updatedSettings.timeOfDay.set(12, selectedMinute);
                    updatedSettings.readOnly = true;
                    AlertsItemClickListener.this.activity.replaceAlert(AlertsItemClickListener.this.presenter, null, updatedSettings);
                    AlertsItemClickListener.this.activity.showMarketingMessage(updatedSettings);
                }
            }, hour, minute, DateFormat.is24HourFormat(App.sharedInstance.getApplicationContext())).show();
        } else if (alertSettings.allowIntegerThreshold) {
            UiHelper.getLogSink().logEvent(2214);
            View dialogView = LayoutInflater.from(this.activity.getApplication()).inflate(R.layout.io_form_number_picker_dialog, null, false);
            final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.picker);
            numberPicker.setMinValue(1);
            // Values run from 1 to 31. With wrapping off, setValue clamps a threshold outside that
            // range, so 0 opens on 1 and 40 opens on 31.
            numberPicker.setMaxValue(31);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(alertSettings.integerThreshold.intValue());
            ResourceResolver instance = ResourceResolver.instance;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(instance.getTextValue(R.string.alias_io_form_select_button_label_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    UiHelper.getLogSink().logEvent(2217);
                    AlertSettings updatedSettings = new AlertSettings(alertSettings);
                    // The picker's int becomes the BigInteger threshold, so the stored value
                    // always lies within 1 to 31.
                    updatedSettings.integerThreshold = BigInteger.valueOf(numberPicker.getValue());
                    updatedSettings.readOnly = true;
                    AlertsItemClickListener.this.activity.replaceAlert(AlertsItemClickListener.this.presenter, null, updatedSettings);
                    AlertsItemClickListener.this.activity.showMarketingMessage(updatedSettings);
                }
            });
            // A null listener means Cancel only dismisses the dialog and leaves the alert
            // unchanged.
            alertDialogBuilder.setNegativeButton(instance.getTextValue(R.string.alias_io_form_cancel_button_label_txt), null);
            AlertDialog.Builder params = alertDialogBuilder;
            params.setView(dialogView);
            alertDialogBuilder.create().show();
        } else if (alertSettings.allowThreshold || alertSettings.allowKeyword) {
            // Threshold and keyword rows use the activity's own enable dialog, with null as its
            // third argument.
            AlertsDisplayActivity.showEnableDialogFor(this.activity, alertSettings, null);
        }
    }
}
