/*
 * Lets the user view, edit and save a primary and an optional secondary alert email address.
 * onAfterCreate fills both fields from getPrimaryValue and getSecondaryValue, styles the fields
 * and the save button from ResourceResolver, and hands the original addresses and both fields to
 * an EmailSaveClickListener. saveEmailAddresses takes those same values, checks the trimmed input,
 * and then either sets an inline error, closes through onBackPressed when nothing changed, or
 * sends a SaveEmailRequest through callManager. onCallStartedExtras handles request type 2: it
 * finishes with a LOAD_FROM_SAMI result on code 200 and shows an error dialog on code 201.
 */
package com.dortevik.app.alerts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import app.requests.SaveEmailRequest;
import app.resources.ResourceResolver;
import app.alerts.listeners.BaseDeliveryActivity;
import app.alerts.listeners.EmailSaveClickListener;
import app.core.ui.watchers.InputLayoutWatcher;

public class ConfigureEmailActivity extends BaseDeliveryActivity {

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.alerts_configure_delivery_option_template_1);
        UiHelper.getLogSink().logEvent(2220);

        String sToolbarTitle = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_emailalerts_title_txt);
        // The addresses as first loaded are kept as the originals. They go to the save listener so
        // a save can tell which field the user changed.
        String primaryEmailAddress = getPrimaryValue();
        String secondaryEmailAddress = getSecondaryValue();

        TextView configurationMessageTextView =
                findViewById(R.id.configure_delivery_options_config_message);
        TextInputLayout textInputLayout =
                findViewById(R.id.configure_delivery_options_input_label);
        EditText primaryEmailAddressEditText = textInputLayout.getEditText();
        primaryEmailAddressEditText.setText(primaryEmailAddress);
        
        TextInputLayout secondaryTextInputLayout =
                findViewById(R.id.configure_delivery_options_input_label_optional);
        EditText secondaryEmailAddressEditText =
                secondaryTextInputLayout.getEditText();
        secondaryEmailAddressEditText.setText(secondaryEmailAddress);

        MaterialButton saveButton = findViewById(R.id.save_button);

        // Each field starts with no error. Its InputLayoutWatcher is bound to the enclosing
        // TextInputLayout, and the cast requires the layout to use a TextInputEditText.
        UiHelper.setError(
                (TextView) primaryEmailAddressEditText, null);
        primaryEmailAddressEditText.addTextChangedListener(
                new InputLayoutWatcher(UiHelper.getTextInputLayout(
                        (TextInputEditText) primaryEmailAddressEditText)));

        UiHelper.setError(
                (TextView) secondaryEmailAddressEditText, null);
        secondaryEmailAddressEditText.addTextChangedListener(
                new InputLayoutWatcher(UiHelper.getTextInputLayout(
                        (TextInputEditText) secondaryEmailAddressEditText)));

        // Get themed values from resource resolver
        ResourceResolver resolver = ResourceResolver.instance;
        String sConfigMessage = resolver.getTextValue(
                R.string.alias_alerts_email_configmessage_txt);
        String sPrimaryFieldDescription = resolver.getTextValue(
                R.string.alias_alerts_primary_email_description_txt);
        String sSecondaryFieldDescription = resolver.getTextValue(
                R.string.alias_alerts_secondary_email_description_txt);

        // Setup the configuration message
        configurationMessageTextView.setText(sConfigMessage);

        // Set themed text for hints
        applyFieldStyle(resolver,
                (TextInputEditText) primaryEmailAddressEditText,
                sPrimaryFieldDescription, R.string.alias_alerts_input_text_color_txt);
        applyFieldStyle(resolver,
                (TextInputEditText) secondaryEmailAddressEditText,
                sSecondaryFieldDescription, R.string.alias_alerts_input_text_color_txt);

        // Set themed text and color for the button
        String buttonText = resolver.getTextValue(
                R.string.alias_alerts_config_save_button_txt);
        int backgroundColor = resolver.getColor2(
                R.string.alias_alerts_save_button_background_color_txt);
        int textColor = resolver.getColor2(
                R.string.alias_alerts_save_button_text_color_txt);
        UiHelper.styleButton(saveButton, buttonText, backgroundColor,
                textColor);

        // Setup save button click listener
        saveButton.setOnClickListener(new EmailSaveClickListener(this,
                primaryEmailAddress,
                secondaryEmailAddress,
                primaryEmailAddressEditText,
                secondaryEmailAddressEditText,
                resolver));

        // Using hint as content description
        primaryEmailAddressEditText.setContentDescription(sPrimaryFieldDescription);
        secondaryEmailAddressEditText.setContentDescription(sSecondaryFieldDescription);

        // When the alias flag turns editing off, the screen becomes read-only: the save button is
        // removed and both fields are disabled. The secondary row is hidden only when there is no
        // secondary address to show, so a null or empty one leaves just the primary field.
        boolean bCanEditAlerts =
                resolver.getBoolean2(R.string.alias_is_alert_email_change_enabled);
        if (!bCanEditAlerts) {
            saveButton.setVisibility(View.GONE);
            primaryEmailAddressEditText.setEnabled(false);
            secondaryEmailAddressEditText.setEnabled(false);
            if (null == secondaryEmailAddress || secondaryEmailAddress.isEmpty()){
                secondaryTextInputLayout.setVisibility(View.GONE);
            }
        }

        UiHelper.setupSimpleActionBar(this, sToolbarTitle);
    }

    /**
     * The base handler runs first. After that, only request type 2 with code 200 or 201 has any
     * effect here; every other type or code does nothing more.
     */
    @Override
    public void onCallStartedExtras(int requestType, int requestCode, Bundle data) {
        super.onCallStartedExtras(requestType, requestCode, data);

        String sMessage;
        switch (requestType) {
            case 2:
                switch (requestCode) {
                    case 200:
                        // data must be non-null for these codes, because EXTRA_TEXT is read from
                        // it directly.
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        // RESULT_OK with LOAD_FROM_SAMI set to true is returned to the caller, and
                        // the screen then closes.
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI",
                                true);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case 201:
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        break;
                }
        }
    }

    /**
     * Handles the save action for the activity
     *
     * @param sPrimaryAddress   the original primary address.
     * @param sSecondaryAddress the original secondary address.
     * @param primaryView       the Primary {@link EditText}
     * @param secondaryView     the Secondary {@link EditText}
     * @param resolver          a {@link ResourceResolver}.
     * @param hidingView        an unused {@link View}.
     */
    public void saveEmailAddresses(String sPrimaryAddress,
                                   String sSecondaryAddress,
                                   EditText primaryView,
                                   EditText secondaryView,
                                   ResourceResolver resolver,
                                   View hidingView) {
        hideKeyboard();
        String primaryTrimmed = primaryView.getText().toString().trim();
        String secondaryTrimmed = secondaryView.getText().toString().trim();

        // -1 means there is no error to show; any branch that finds a problem replaces it with a
        // string resource id.
        int errorTextRes = -1;
        // If primary is not valid, or the primary and secondary are equal, then show an error
        if (primaryTrimmed.length() <= 0) {
            // An empty primary is rejected. An empty secondary is allowed and can be saved.
            errorTextRes = R.string.alias_alerts_save_errormessage_invalid_email_txt;
        } else if (primaryTrimmed.equals(secondaryTrimmed)) {
            errorTextRes = R.string.alias_alerts_save_errormessage_duplicate_emails_txt;

            // This chooses which field shows the duplicate error. With originals a@x and b@x,
            // changing the secondary to a@x keeps the primary equal to its original, so the error
            // moves to the secondary field. Changing the primary to b@x leaves the secondary equal
            // to its original, so the error stays on the primary. This check is case-sensitive.
            if (primaryTrimmed.equals(sPrimaryAddress) ||
                !secondaryTrimmed.equals(sSecondaryAddress)) {
                // Secondary was changed, so set error there.
                primaryView = secondaryView;
            }
        } else {
            // Check to see if there is no update to the primary field or the secondary field.
            if ( primaryTrimmed.equalsIgnoreCase(sPrimaryAddress) &&
                    secondaryTrimmed.equalsIgnoreCase(sSecondaryAddress)){
                    onBackPressed();
                    return;
            } else {
                UiHelper.getLogSink().logEvent(2223);
                hideKeyboard();
                SaveEmailRequest emailRequest = new SaveEmailRequest(
                        primaryTrimmed, secondaryTrimmed );
                // The method returns right after queuing the request, so the error step below
                // never runs on this path.
                callManager.executeCall(false, emailRequest, false);
                return;
            }
        }
        // Else, set the error
        if (errorTextRes != -1) {
            // primaryView may have been re-pointed to the secondary field above, so the error
            // lands on the field that changed.
            UiHelper.setError((TextView) primaryView, resolver.getTextValue(errorTextRes));
        }
    }
}
