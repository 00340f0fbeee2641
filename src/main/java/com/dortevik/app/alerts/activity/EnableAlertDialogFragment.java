/*
 * The alert's allowThreshold flag picks the input built here and also the field the confirm
 * handler reads back, so the cast to CurrencyEditText there always matches the view made here.
 */
package com.dortevik.app.alerts.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.resources.ResourceResolver;

/**
 * Asks for the amount (threshold alerts) or the keyword (keyword alerts) an alert needs before it
 * can be switched on. Confirming sends the changed alert through the AlertsDisplayActivity that
 * opened the dialog, with the channel in ENABLE_ON_COMPLETE switched on when one is given.
 */
public class EnableAlertDialogFragment extends DialogFragment {

    public static final String TAG = EnableAlertDialogFragment.class.getCanonicalName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a serialized AlertSettings under ALERT; without it this throws.
        final AlertSettings alert = (AlertSettings) getArguments().getSerializable("com.dortevik.extra.ALERT");
        final NotificationChannel2 channel =
                (NotificationChannel2) getArguments().getSerializable("com.dortevik.extra.ENABLE_ON_COMPLETE");
        final EditText input;
        if (alert.allowThreshold) {
            CurrencyEditText amountInput = new CurrencyEditText(requireContext());
            // Starts at the current threshold and refuses negative amounts.
            amountInput.setNegativeAllowed(false);
            amountInput.setAmount(alert.thresholdAmount);
            input = amountInput;
        } else {
            input = new EditText(requireContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(alert.keyword);
        }
        // A fixed id lets Android save and restore the entered value with the dialog's view state.
        input.setId(R.id.alert_value_entry);
        ResourceResolver resolver = ResourceResolver.instance;
        // The alert text's %@ placeholder shows as an ellipsis, so "Balance below %@" reads
        // "Balance below …"; cancel has no listener and only dismisses.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(alert.displayName)
                .setMessage(alert.alertText == null ? null : alert.alertText.replace("%@", "…"))
                .setView(input)
                .setPositiveButton(resolver.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt), (dialog, which) -> {
                    AlertSettings updated = new AlertSettings(alert);
                    if (alert.allowThreshold) {
                        updated.thresholdAmount = ((CurrencyEditText) input).getAmount();
                    } else {
                        // Surrounding spaces are removed, so " rent " is stored as "rent".
                        updated.keyword = input.getText().toString().trim();
                    }
                    if (channel != null) {
                        updated.setChannelEnabled(channel, true);
                    }
                    updated.readOnly = true;
                    // The host must be an AlertsDisplayActivity or this cast throws; the alert is
                    // replaced in its adapter before the marketing message is shown.
                    AlertsDisplayActivity activity = (AlertsDisplayActivity) requireActivity();
                    activity.replaceAlert(activity.adapter, null, updated);
                    activity.showMarketingMessage(updated);
                })
                .setNegativeButton(resolver.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), null)
                .create();
    }
}
