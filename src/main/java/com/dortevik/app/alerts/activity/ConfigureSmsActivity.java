/*
 * Manages a primary and a secondary SMS alert number, numbered 1 and 2. Each number has a toggle
 * that activates it and an overlay that covers the field while it is activated. onAfterCreate
 * restores the numbers and activation flags, builds three ConfirmDialogs (edit, disable, leave)
 * and subscribes a callback to each, then wires up the toggles and overlays. Turning a toggle on
 * sends a ConfirmPhoneRequest. Turning it off, or tapping an overlay, first asks for confirmation
 * and then sends a DeleteAlertPhoneRequest. onCallStartedExtras applies request types 3, 7, 8 and
 * 9 to the same flags and views. onBackPressed, finishAndReturn and onSaveInstanceState carry
 * loadedFromSami and the flags across leaving and recreation.
 */
package com.dortevik.app.alerts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;
import rx.functions.Action1;

import app.ui.util.UiHelper;
import app.requests.ConfirmPhoneRequest;
import app.requests.DeleteAlertPhoneRequest;
import app.resources.ResourceResolver;
import app.alerts.listeners.BaseDeliveryActivity;
import app.alerts.listeners.SmsChangedFlagWatcher;
import app.alerts.listeners.SmsDirtyFlagWatcher;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.ui.watchers.InputLayoutWatcher;

public class ConfigureSmsActivity extends BaseDeliveryActivity {

    /**
     * The key is the canonical class name with the suffix appended and no separator, giving
     * "com.dortevik.app.alerts.activity.ConfigureSmsActivityprimary_activated". The same key is
     * used for the intent extra and for the saved state.
     */
    public static final String PRIMARY_ACTIVATED_KEY = ConfigureSmsActivity.class
            .getCanonicalName()
            + "primary_activated";

    public static final String SECONDARY_ACTIVATED_KEY = ConfigureSmsActivity.class
            .getCanonicalName()
            + "secondary_activated";

    public View primaryOverlay;
    public View secondaryOverlay;
    public EditText primaryNumberField;
    public EditText secondaryNumberField;
    /**
     * Each activated flag drives its overlay's visibility, and it also decides which branch the
     * toggle listener takes.
     */
    public boolean primaryActivated;
    public boolean secondaryActivated;
    /**
     * Once true, leaving the screen by Back returns RESULT_OK with LOAD_FROM_SAMI. It is kept in
     * the saved state.
     */
    public boolean loadedFromSami = false;
    /**
     * Read by onBackPressed to decide whether to warn before leaving.
     */
    public boolean primaryDirty = false;
    public boolean secondaryDirty = false;
    public CompoundButton primaryToggle;
    public CompoundButton secondaryToggle;
    /**
     * All three dialogs are created in onAfterCreate, and each is looked up by its own fragment
     * tag.
     */
    public ConfirmDialog confirmEditDialog;
    public ConfirmDialog disableNumberDialog;
    public ConfirmDialog verifyNumberDialog;

    @Override
    public void onCallStartedExtras(int requestType, int requestCode, Bundle data) {
        super.onCallStartedExtras(requestType, requestCode, data);

        String sMessage;
        switch (requestType) {
            case 8:
                switch (requestCode) {
                    case 200:
                        // The flag is cleared before the toggle is unchecked. The listener then
                        // sees unchecked and not activated, and so does nothing: no disable dialog
                        // is opened.
                        loadedFromSami = true;
                        primaryActivated = false;
                        primaryToggle.setChecked(false);
                        primaryOverlay.setVisibility(View.GONE);
                        // The field is emptied and focused so a new number can be entered.
                        primaryNumberField.setText("");
                        primaryNumberField.requestFocus();
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        break;

                    case 201:
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        // The flag is set before the toggle is re-checked, so the listener sees
                        // checked and activated and sends no ConfirmPhoneRequest.
                        primaryActivated = true;
                        primaryToggle.setChecked(true);
                        primaryOverlay.setVisibility(View.VISIBLE);
                        break;
                }
            break;

            case 9:
                switch (requestCode) {
                    case 200:
                        loadedFromSami = true;
                        secondaryActivated = false;
                        secondaryToggle.setChecked(false);
                        secondaryOverlay.setVisibility(View.GONE);
                        secondaryNumberField.setText("");
                        secondaryNumberField.requestFocus();
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        break;

                    case 201:
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        secondaryActivated = true;
                        secondaryToggle.setChecked(true);
                        secondaryOverlay.setVisibility(View.VISIBLE);
                        break;
                }
            break;

            case 3:
                switch (requestCode) {
                    case 200:
                        // The result is set but the screen stays open, so RESULT_OK is delivered
                        // only when it finishes later.
                        loadedFromSami = true;
                        primaryActivated = true;
                        primaryOverlay.setVisibility(View.VISIBLE);
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI",
                                true);
                        setResult(RESULT_OK, intent);
                        break;

                    case 201:
                        ((CompoundButton)findViewById(R.id.field_one_toggle)).setChecked(false);
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        break;
                }
            break;

            case 7:
                switch (requestCode) {
                    case 200:
                        // No result is set here, but loadedFromSami makes a later Back set one
                        // through finishAndReturn.
                        loadedFromSami = true;
                        secondaryActivated = true;
                        secondaryOverlay.setVisibility(View.VISIBLE);
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(sMessage);
                        break;

                    case 201:
                        ((CompoundButton)findViewById(R.id.field_two_toggle)).setChecked(false);
                        sMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(sMessage, false);
                        break;
                }
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.alerts_configure_delivery_option_template_3);
        UiHelper.getLogSink().logEvent(2221);

        String sToolbarTitle = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_smsalerts_title_txt);

        // Confirm dialog for if the user presses on one of the overlays
        FragmentManager dialogFragmentManager = getSupportFragmentManager();
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        // cancelable is false, so the dialog can only be left through its buttons.
        builder.cancelable = false;
        builder.setTitle(R.string.alias_alerts_edit_number_dialog_title_txt);
        builder.setMessage(R.string.alias_alerts_edit_number_dialog_message_txt);
        builder.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        builder.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        confirmEditDialog = ConfirmDialog.create(dialogFragmentManager, "confirm_edit_number", builder);

        // Confirm dialog for if the user disables a toggle
        dialogFragmentManager = getSupportFragmentManager();
        builder = new ConfirmDialogBuilder();
        builder.cancelable = false;
        builder.setTitle(R.string.alias_alerts_disable_number_dialog_title_txt);
        builder.setMessage(R.string.alias_alerts_disable_number_dialog_message_txt);
        builder.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        builder.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        disableNumberDialog = ConfirmDialog.create(dialogFragmentManager, "conirm_disable_number", builder);

        // Confirm dialog for if the user has unverified numbers and presses back button
        dialogFragmentManager = getSupportFragmentManager();
        builder = new ConfirmDialogBuilder();
        builder.cancelable = false;
        builder.setTitle(R.string.alias_alerts_verify_dialog_title_txt);
        builder.setMessage(R.string.alias_alerts_verify_dialog_message_txt);
        builder.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        builder.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        verifyNumberDialog = ConfirmDialog.create(dialogFragmentManager, "promptVerifyNumber", builder);

        String primaryPhoneNumber;
        String secondaryPhoneNumber;
        // A restored state takes precedence over the intent. The numbers then come from the field
        // text that was saved, not from getPrimaryValue. loadedFromSami is restored only on this
        // path; a fresh start keeps its false default.
        if (null != savedInstanceState) {
            primaryActivated = savedInstanceState.getBoolean(PRIMARY_ACTIVATED_KEY);
            secondaryActivated = savedInstanceState.getBoolean(SECONDARY_ACTIVATED_KEY);
            primaryPhoneNumber = savedInstanceState.getString("primary_number");
            secondaryPhoneNumber = savedInstanceState.getString("secondary_number");
            loadedFromSami = savedInstanceState.getBoolean("com.dortevik.extra.LOAD_FROM_SAMI");
        } else {
            primaryPhoneNumber = getPrimaryValue();
            secondaryPhoneNumber = getSecondaryValue();
            primaryActivated = getIntent().getBooleanExtra(PRIMARY_ACTIVATED_KEY, false);
            secondaryActivated = getIntent().getBooleanExtra(SECONDARY_ACTIVATED_KEY, false);
        }
        TextView configurationMessageTextView =
                findViewById(R.id.configure_delivery_options_config_message);
        TextInputLayout primaryPhoneInputLayout =
                findViewById(R.id.configure_delivery_options_input_label);
        TextInputLayout secondaryPhoneInputLayout =
                findViewById(R.id.configure_delivery_options_input_label_optional);

        primaryNumberField = primaryPhoneInputLayout.getEditText();
        if (null != primaryNumberField) {
            // The text is filled in before any watcher is added, so this initial value triggers
            // none of them.
            primaryNumberField.setText(primaryPhoneNumber);
        }

        secondaryNumberField = secondaryPhoneInputLayout.getEditText();
        if (null != secondaryNumberField) {
            secondaryNumberField.setText(secondaryPhoneNumber);
        }

        UiHelper.setError((TextView) primaryNumberField, null);
        primaryNumberField.addTextChangedListener(new InputLayoutWatcher(primaryPhoneInputLayout));
        // The formatting watcher reformats the digits as the user types, following the locale in
        // effect when it was created.
        primaryNumberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        UiHelper.setError((TextView) secondaryNumberField, null);
        secondaryNumberField.addTextChangedListener(new InputLayoutWatcher(secondaryPhoneInputLayout));
        secondaryNumberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Get themed values from ResourceResolver
        String sConfigMessage = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_sms_configmessage_txt);
        String sPrimaryFieldDescription = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_primary_sms_description_txt);
        String sSecondaryFieldDescription = ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_secondary_sms_description_txt);

        // This gives a phone keypad with no suggestions, and the cursor is hidden.
        primaryNumberField.setInputType(
                InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        primaryNumberField.setCursorVisible(false);
        // The primary field gets an SmsDirtyFlagWatcher, while the secondary field gets an
        // SmsChangedFlagWatcher; both are given this activity.
        primaryNumberField.addTextChangedListener(
                new SmsDirtyFlagWatcher(this));

        secondaryNumberField.setInputType(
                InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        secondaryNumberField.setCursorVisible(false);
        secondaryNumberField.addTextChangedListener(
                new SmsChangedFlagWatcher(this));

        // Setup the configuration message
        configurationMessageTextView.setText(sConfigMessage);

        // Set themed text for hints
        applyFieldStyle(ResourceResolver.instance,
                (TextInputEditText) primaryNumberField,
                sPrimaryFieldDescription, R.string.alias_alerts_input_text_color_txt);
        applyFieldStyle(ResourceResolver.instance,
                (TextInputEditText) secondaryNumberField,
                sSecondaryFieldDescription, R.string.alias_alerts_input_text_color_txt);

        primaryOverlay = findViewById(R.id.input_overlay_1);
        primaryOverlay.setContentDescription(ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_sms_primary_overlay_accessibility_txt));
        primaryOverlay.setOnClickListener(view -> {
            // The index is stored on the dialog so the shared editCallback knows which number to
            // act on.
            confirmEditDialog.setSelectedIndex(1);
            confirmEditDialog.show(getSupportFragmentManager());
        });

        secondaryOverlay = findViewById(R.id.input_overlay_2);
        secondaryOverlay.setContentDescription(ResourceResolver.instance.getTextValue(
                R.string.alias_alerts_sms_secondary_overlay_accessibility_txt));
        secondaryOverlay.setOnClickListener(view -> {
            confirmEditDialog.setSelectedIndex(2);
            confirmEditDialog.show(getSupportFragmentManager());
        });

        // Each overlay is visible exactly when its number is activated.
        if (primaryActivated) {
            primaryOverlay.setVisibility(View.VISIBLE);
        } else {
            primaryOverlay.setVisibility(View.GONE);
        }

        if (secondaryActivated) {
            secondaryOverlay.setVisibility(View.VISIBLE);
        } else {
            secondaryOverlay.setVisibility(View.GONE);
        }

        Action1<ConfirmDialog.DialogResult> editCallback = dialogResult -> {
            // A missing index defaults to 1, the primary number.
            int selectedNumber =
                    (confirmEditDialog.getSelectedIndex() == null) ? 1 :
                            (Integer) confirmEditDialog.getSelectedIndex();
            EditText selectedField = (selectedNumber == 2) ? secondaryNumberField :
                    primaryNumberField;
            String sNumber = selectedField.getText().toString();

            switch (dialogResult) {
                case POSITIVE:
                    // The current field text is sent with the index. Execution then continues into
                    // the cases below, which just break.
                    DeleteAlertPhoneRequest deleteRequest =
                            new DeleteAlertPhoneRequest(selectedNumber, sNumber );
                    callManager.executeCall(false, deleteRequest, false);
                case NEGATIVE:
                case DISMISS:
                default:
                    break;
            }
        };

        // Unlike the edit dialog, this callback also restores the toggle. On NEGATIVE it re-checks
        // the toggle, and because the number is still activated the listener sends nothing.
        // DISMISS is not handled, so the toggle stays unchecked.
        Action1<ConfirmDialog.DialogResult> disableNumberCallback = dialogResult -> {
            int selectedNumber =
                    (disableNumberDialog.getSelectedIndex() == null) ? 1 :
                            (Integer) disableNumberDialog.getSelectedIndex();
            EditText selectedField = (selectedNumber == 2) ? secondaryNumberField :
                    primaryNumberField;
            String sNumber = selectedField.getText().toString();
            CompoundButton selectedToggle = (selectedNumber == 2) ? secondaryToggle :
                    primaryToggle;

            switch (dialogResult) {
                case POSITIVE:
                    DeleteAlertPhoneRequest request =
                            new DeleteAlertPhoneRequest(selectedNumber, sNumber );
                    callManager.executeCall(false, request, false);
                    break;
                case NEGATIVE:
                    selectedToggle.setChecked(true);
                    break;
            }
        };

        Action1<ConfirmDialog.DialogResult> verifyNumberCallback = dialogResult -> {
            switch (dialogResult){
                case POSITIVE:
                    // Leaves with a LOAD_FROM_SAMI result whatever loadedFromSami holds.
                    finishAndReturn(true);
                break;
                case NEGATIVE:
                    // Stay here and do nothing.
                case DISMISS:
                    // Stay here and do nothing.
                    break;
            }
        };

        // The callbacks read primaryToggle and secondaryToggle as fields only when they run, so
        // assigning those fields below is still in time.
        confirmEditDialog.bindTo(this).subscribe(editCallback);
        disableNumberDialog.bindTo(this).subscribe(disableNumberCallback);
        verifyNumberDialog.bindTo(this).subscribe(verifyNumberCallback);

        // Toggles for activating each number
        primaryToggle = findViewById(R.id.field_one_toggle);
        secondaryToggle = findViewById(R.id.field_two_toggle);

        // The toggle is checked while the number is not activated, so a confirm request is sent
        // for the current text. If it is unchecked while activated, the disable dialog opens for
        // index 1. The other two combinations come from the code's own updates and do nothing.
        primaryToggle.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked && !primaryActivated) {
                String number = primaryNumberField.getText().toString();
                ConfirmPhoneRequest confirmRequest = new ConfirmPhoneRequest(number, 1);
                callManager.executeCall(false, confirmRequest, false);
            } else if (!checked && primaryActivated) {
                disableNumberDialog.setSelectedIndex(1);
                disableNumberDialog.show(getSupportFragmentManager());
            }
        });

        secondaryToggle.setOnCheckedChangeListener((compoundButton, checked) -> {
            if ( checked && secondaryActivated == false){
                String number = secondaryNumberField.getText().toString();
                ConfirmPhoneRequest request =
                        new ConfirmPhoneRequest(number, 2);
                callManager.executeCall(false, request, false);
            }
            else if (!checked && secondaryActivated) {
                disableNumberDialog.setSelectedIndex(2);
                disableNumberDialog.show(getSupportFragmentManager());
            }
        });

        // When editing is turned off, fields are disabled and the toggles and overlays are
        // removed. The secondary row stays visible only if it has a number to show.
        boolean bCanEditAlerts =
                ResourceResolver.instance.getBoolean2(R.string.alias_is_alert_sms_change_enabled);
        if (!bCanEditAlerts){
            primaryNumberField.setEnabled(false);
            secondaryNumberField.setEnabled(false);
            primaryToggle.setVisibility(View.GONE);
            primaryToggle.setEnabled(false);
            secondaryToggle.setVisibility(View.GONE);
            secondaryToggle.setEnabled(false);
            primaryOverlay.setVisibility(View.GONE);
            secondaryOverlay.setVisibility(View.GONE);
            if (null == secondaryPhoneNumber || secondaryPhoneNumber.isEmpty()){
                secondaryPhoneInputLayout.setVisibility(View.GONE);
            }
        }

        // Using hint as content description
        primaryNumberField.setContentDescription(sPrimaryFieldDescription);
        secondaryNumberField.setContentDescription(sSecondaryFieldDescription);

        UiHelper.setupSimpleActionBar(this, sToolbarTitle);
        // The toggles are set last, after the listeners are attached. Restoring true meets an
        // activated number, and restoring false does not change an unchecked toggle, so neither
        // sends a request.
        primaryToggle.setChecked(primaryActivated);
        secondaryToggle.setChecked(secondaryActivated);
    }

    /**
     * false runs the base Back behaviour, which bypasses this class's own onBackPressed. true
     * returns RESULT_OK with LOAD_FROM_SAMI and finishes.
     */
    public final void finishAndReturn(boolean loadfromSami) {
        if (!loadfromSami) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI",
                true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A side needs a warning when it is dirty, has non-empty text and its toggle is off,
        // meaning a typed number was never activated. If either side needs it, the verify dialog
        // opens instead of leaving.
        if (( primaryDirty  && !primaryNumberField.getText().toString().isEmpty()
                && !primaryToggle.isChecked() ) ||
           ( secondaryDirty  && !secondaryNumberField.getText().toString().isEmpty()
           && !secondaryToggle.isChecked() ) ){
            verifyNumberDialog.show(getSupportFragmentManager());
        } else {
            finishAndReturn(loadedFromSami);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PRIMARY_ACTIVATED_KEY, primaryActivated);
        outState.putBoolean(SECONDARY_ACTIVATED_KEY, secondaryActivated);
        // The current field text is saved, not the original value, so edits that are still in
        // progress survive recreation.
        outState.putString("primary_number", primaryNumberField.getText().toString());
        outState.putString("secondary_number", secondaryNumberField.getText().toString());
        outState.putBoolean("com.dortevik.extra.LOAD_FROM_SAMI", loadedFromSami);
    }
}
