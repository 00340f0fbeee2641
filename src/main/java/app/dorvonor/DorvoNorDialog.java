package app.dorvonor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.account.SessionStatus;
import app.core.ioform.common.SpinnerOptions;
import app.calronex.row.FormRowManager;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;
import app.core.widgets.form.validation.FieldValidator;
import app.calronex.watchers.CheckBoxSyncWatcher;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import app.model.textbanking.TextBankingData;
import app.navigation.AppDialogFragment;
import app.navigation.BaseActivity;
import personalize.PersonalizeFragment;
import app.requests.AccountsRequest;
import app.requests.DorvoNorSettingsRequest;
import app.resources.ResourceResolver;
import app.main.ui.template.model.ActionItem.ActionButtonBuilder;
import app.main.ui.template.model.ActionItem.ActionType;
import app.template.list.FooterBinder;
import app.ui.util.UiHelper;

/**
 * <p/>
 * Text banking settings dialog.
 * </p>
 */
public class DorvoNorDialog extends AppDialogFragment {

    /**
     * Canonical class name, used as this fragment's tag.
     */
    public static final String TAG = DorvoNorDialog.class.getCanonicalName();

    /**
     * The alert most recently built by showDialog; onPause checks it to decide whether to restore
     * it later.
     */
    public Dialog dialog;
    /**
     * Id of the last alert requested through showDialog; saved with the instance state so the same
     * alert can be rebuilt.
     */
    public int dialogId;
    /**
     * Set in onPause when an alert was open, so onCreate and onResume show it again after
     * recreation.
     */
    public boolean dialogShowing;
    public TextBankingData dorvoNorData;

    public FormRowManager rowManager;

    public EditTextWidget primaryPhone;
    public EditTextWidget secondaryPhone;
    public CheckBox primaryCheckBox;
    public CheckBox secondaryCheckBox;
    public SpinnerComponent<AccountSummary> fromAccount;
    public SpinnerComponent<AccountSummary> primaryAccount;
    private CheckBoxSyncWatcher primaryWatcher;
    private CheckBoxSyncWatcher secondaryWatcher;

    /** Dismisses the dialog once the refreshed text banking data arrives */
    public boolean pendingDismiss = false;

    // Dialog ids.
    private static final int SPINNER_ERROR_DIALOG_ID = 302;
    private static final int CHECKBOX_ERROR_DIALOG_ID = 400;
    private static final int INPUT_ERROR_DIALOG_ID = 503;
    private static final int UNACCEPTED_ERROR_DIALOG_ID = 504;

    /**
     * Default constructor.
     */
    public DorvoNorDialog() {
        /*******NO OP*******/
    }

    /**
     * Requests the current text banking data from the server.
     */
    public final void requestAccounts() {
        // The reply comes back through onCallStartedExtras, where call id 8 stores and shows the
        // data.
        getCallManager().executeCall(false, new AccountsRequest(), false);
    }

    /**
     * Builds the text banking settings request and saves the selected accounts.
     */
    public final void saveAccounts() {
        // A spinner left on its empty entry sends a null account number. The phone arguments stay
        // null here because numbers are sent by the checkbox listeners.
        String primaryAcctID = (primaryAccount.getValue() != null) ? primaryAccount.getValue()
                .getAccountNumber() : null;
        String fromAcctID = (fromAccount.getValue() != null) ? fromAccount.getValue()
                .getAccountNumber() : null;
        getCallManager().executeCall(false, new DorvoNorSettingsRequest(null, false, primaryAcctID, null, false, fromAcctID,
                true), false);
    }

    /**
     * Builds the dialog using the input text banking data.
     *
     * @param dorvoNorData Text banking data used to build the dialog.
     */
    public final void populate(TextBankingData dorvoNorData) {
        primaryPhone.setText(dorvoNorData.primaryNumber);
        // Listeners are detached before changing checked state, so restoring values does not fire
        // a settings request. bindPrimaryCheckBox reattaches it at the end.
        primaryCheckBox.setOnCheckedChangeListener(null);
        // A disabled number leaves the checkbox as it is; it is neither unchecked nor disabled
        // here.
        if (dorvoNorData.primaryEnabled) {
            primaryCheckBox.setEnabled(true);
            primaryCheckBox.setChecked(true);
        }
        secondaryPhone.setText(dorvoNorData.secondaryNumber);
        secondaryCheckBox.setOnCheckedChangeListener(null);
        if (dorvoNorData.secondaryEnabled) {
            secondaryCheckBox.setEnabled(true);
            secondaryCheckBox.setChecked(true);
        }
        // An account number that is not among the spinner items, or is null, clears the selection.
        primaryAccount.setValue(findAccount(primaryAccount, dorvoNorData.primaryAccountNumber));
        fromAccount.setValue(findAccount(fromAccount, dorvoNorData.fromAccountNumber));
        // Must run after the phone text is set, since binding enables the checkbox only when the
        // number is non-empty.
        bindPrimaryCheckBox();
        bindSecondaryCheckBox();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.text_banking_dialog, container, false);
        rootView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
        rowManager = new FormRowManager(getChildFragmentManager());

        // Restore the data if previously saved.
        if (savedInstanceState != null) {
            // Restored here, before onResume, so onResume populates from this copy instead of
            // sending a new request.
            dorvoNorData = (TextBankingData) savedInstanceState.getSerializable("com.dortevik.extra.BUNDLE");
        }

        getDialog().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_personalize_titletextbanking_txt));

        // Will always have a primary number
        primaryPhone = rowManager.addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_phone_number_hint_txt),
                "primary_number", RowType.NONE, R.id.primary_number);

        // Phone keypad with suggestions turned off.
        primaryPhone.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        primaryPhone.validators.add(new FieldValidator(){
            @Override
            public boolean isInvalid(Object value) {

                // Only a null value fails; an empty string passes this check.
                return (String)value == null;

            }

            @Override
            public void showError(View view ) {


                ((TextInputLayout)view ).setError( ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_error_dialog_number_txt) );

            }
        });

        primaryCheckBox = (CheckBox)rootView.findViewById(R.id.primary_checkbox);
        // Stays disabled until populate or bindPrimaryCheckBox sees a non-empty number.
        primaryCheckBox.setEnabled(false);

        secondaryPhone = rowManager.addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_phone_number_hint_txt),
                "secondary_number", RowType.NONE, R.id.secondary_number);

        secondaryPhone.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The secondary number is optional, so it is excluded from the invalid-row check that
        // gates saving.
        secondaryPhone.setDoValidation( false );

        secondaryCheckBox = (CheckBox)rootView.findViewById(R.id.secondary_checkbox);
        secondaryCheckBox.setEnabled(false);

        // Primary Account Spinner.
        primaryAccount =
                rowManager.addSpinner(
                        ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_primary_account_label_txt),
                        "primary_acct",
                        SpinnerOptions.ButtonStyle.NONE,
                        RowType.BLANK,
                        R.id.account_rows,
                        ResourceResolver.instance
                                .getTextValue(R.string.alias_dorvonor_primary_account_value_optional_txt));

        primaryAccount.setItems(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.TEXT_BANKING_PRIMARY));
        // Nullable so the user can pick no account; the optional label is shown for that case.
        primaryAccount.setNullable(true);

        // From Account Spinner
        fromAccount = rowManager
                .addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_from_account_label_txt),
                        "from_acct",
                        SpinnerOptions.ButtonStyle.NONE,
                        RowType.BLANK,
                        R.id.account_rows,
                        ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_from_account_value_optional_txt));

        fromAccount.setItems(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.TEXT_BANKING_FROM));
        fromAccount.setNullable(true);
        // Default validators are removed, so the only rule left is that the from account must
        // differ from the primary account.
        fromAccount.validators.clear();
        fromAccount.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object value) {
                AccountSummary fromAcct = (AccountSummary) value;
                AccountSummary primaryAcct = primaryAccount.getValue();

                // Valid when either side is unselected; invalid only when both share one account
                // number.
                return fromAcct != null && primaryAcct != null &&
                        fromAcct.getAccountNumber().equals(primaryAcct.getAccountNumber());
            }

            @Override
            public void showError(View view) {
                Spinner spinner = (Spinner) view;
                // Display error dialog saying they must come from different accounts.
                showDialog(SPINNER_ERROR_DIALOG_ID);
                // The from selection is cleared after the error so the conflicting pair is not
                // kept.
                fromAccount.setValue(null);
            }
        });

        // Inflate our footer and bind its actions.
        final FooterBinder footerBinder = new FooterBinder(getChildFragmentManager());

        final ViewGroup footer = (ViewGroup) rootView.findViewById(R.id.footer);

        // Inflate the footer layout and add it to the footer container.
        footer.addView(footerBinder.inflateFooter(inflater, footer));

        // Add a close button
        final ActionButtonBuilder closeBuilder = new ActionButtonBuilder();
        closeBuilder.setType(ActionType.DELETE);

        closeBuilder.text = ResourceResolver.instance.getTextValue(R.string.alias_marketing_messages_button_close_txt);
        closeBuilder.onClick = v ->  {

                    // Check to see if anything has changed
                    boolean dataChanged = false;

                    // With no loaded data there is nothing to compare against, so close always
                    // dismisses directly.
                    if (dorvoNorData != null) {

                        // The selections are compared with the accounts the loaded account numbers
                        // select (none for an empty or unlisted number); the from account is checked
                        // only when the primary did not already count as changed.
                        AccountDetails2 primaryAcct = (AccountDetails2) primaryAccount.getValue();

                        if (primaryAcct != findAccount(primaryAccount, dorvoNorData.primaryAccountNumber)) {
                            dataChanged = true;
                        } else {
                            AccountDetails2 fromAcct = (AccountDetails2) fromAccount.getValue();

                            if (fromAcct != findAccount(fromAccount, dorvoNorData.fromAccountNumber)) {
                                dataChanged = true;
                            }
                        }
                    }

                    // If data has changed show alert asking if the user wishes to discard changes.
                    if (dataChanged) {
                        // Unsaved selections raise the discard prompt instead of closing.
                        showDialog(INPUT_ERROR_DIALOG_ID);
                    } else {
                        this.dismiss();
                    }
                };

        footerBinder.addAction(closeBuilder.build(), 1);
        final ActionButtonBuilder saveBuilder = new ActionButtonBuilder();
        saveBuilder.setType(ActionType.CONFIRM);

        saveBuilder.setTextResource(R.string.alias_dorvonor_save_button_label_txt);
        saveBuilder.onClick = v -> {
            UiHelper.getLogSink().logEvent(1891);
            // Nothing is sent while any row fails validation; each failing row shows its own
            // error.
            if (rowManager.getInvalidRows().isEmpty()) {
                saveAccounts();
            }
        };

        // Add save button
        footerBinder.addAction(saveBuilder.build(), 2);

        // Return the view.
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Populate the data
        if (dorvoNorData == null) {
            // No data yet, either first launch or saved before any reply arrived, so it is fetched
            // from the server.
            requestAccounts();
        } else {
            populate(dorvoNorData);
        }

        // Display the dialog if necessary.
        if (dialogShowing) {
            // Re-shows the alert that onPause dismissed.
            showDialog(dialogId);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Save the data so we have it available when the view is recreated
        super.onSaveInstanceState(outState);
        // Current field values are copied back so recreation shows the user's edits instead of the
        // last server values. Without loaded data, null is stored and the data is fetched again on
        // resume.
        if (dorvoNorData != null) {
            dorvoNorData.primaryNumber = primaryPhone.getValue();
            dorvoNorData.secondaryNumber = secondaryPhone.getValue();
            dorvoNorData.primaryEnabled = primaryCheckBox.isChecked();
            dorvoNorData.secondaryEnabled = secondaryCheckBox.isChecked();
            dorvoNorData.primaryAccountNumber = (primaryAccount.getValue() != null) ? primaryAccount.getValue()
                    .getAccountNumber() : null;
            dorvoNorData.fromAccountNumber = (fromAccount.getValue() != null) ? fromAccount.getValue()
                    .getAccountNumber() : null;
        }

        // Read back in onCreateView under the same key.
        outState.putSerializable("com.dortevik.extra.BUNDLE", dorvoNorData);

        // Store all information we need to restore the dialog.
        outState.putInt("com.dortevik.extra.DIALOG_ID", dialogId);
        outState.putBoolean("com.dortevik.extra.DIALOG_IS_SHOWING", dialogShowing);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The number fields are prepared here, before the watchers are attached.
        this.primaryPhone.prepareField();
        this.primaryPhone.refreshField();

        // Keep the primary checkbox in sync with the primary number
        // The watcher is registered both on the widget's own list and on its EditText, which may
        // be null.
        if (primaryWatcher == null) {
            primaryWatcher = new CheckBoxSyncWatcher(this, primaryCheckBox, 1);
            primaryPhone.textWatchers.add(primaryWatcher);
        }
        EditText primaryEditText = primaryPhone.editText;
        if (primaryEditText != null) {
            primaryEditText.removeTextChangedListener(primaryWatcher);
            primaryEditText.addTextChangedListener(primaryWatcher);
        }

        this.secondaryPhone.prepareField();
        this.secondaryPhone.refreshField();

        // Keep the secondary checkbox in sync with the secondary number
        if (secondaryWatcher == null) {
            secondaryWatcher = new CheckBoxSyncWatcher(this, secondaryCheckBox, 2);
            secondaryPhone.textWatchers.add(secondaryWatcher);
        }
        EditText secondaryEditText = secondaryPhone.editText;
        if (secondaryEditText != null) {
            secondaryEditText.removeTextChangedListener(secondaryWatcher);
            secondaryEditText.addTextChangedListener(secondaryWatcher);
        }

        // get rid of the bottom dividers and left icons
        fromAccount.hideBottomDivider();
        fromAccount.hideLeftIcon();

        primaryAccount.hideLeftIcon();
        primaryAccount.hideBottomDivider();

    }

    /**
     * Shows a dialog with the input id.
     *
     * @param id Id of the dialog to show.
     */
    public void showDialog(final int id) {
        // Save the dialog id.
        dialogId = id;
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Build the dialog.
        AlertDialog.Builder dialogBuilder;
        // Only the four dialog id constants build a new alert; any other id shows whatever alert
        // was built last.
        switch (id) {
            case INPUT_ERROR_DIALOG_ID:
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(ResourceResolver.instance
                        .getTextValue(R.string.alias_dorvonor_error_dialog_unsaved_title_txt));
                dialogBuilder.setMessage(ResourceResolver.instance
                        .getTextValue(R.string.alias_dorvonor_error_dialog_unsaved_mesage_txt));
                dialogBuilder
                        .setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt),
                                (dialog, which) -> {
                                    // Acknowledging the unsaved-changes prompt saves, but only
                                    // when every row is valid.
                                    if (rowManager.getInvalidRows().isEmpty()) {
                                        saveAccounts();
                                    }
                                });
                dialogBuilder.setNegativeButton(
                        ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_error_dialog_discard_button_txt),
                        (dialog, which) -> getDialog().dismiss());
                // The alert is created new on each call and kept in the dialog field for onPause.
                this.dialog = dialogBuilder.create();
                break;
            case SPINNER_ERROR_DIALOG_ID:
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrortitlegeneral_txt));
                dialogBuilder.setMessage(ResourceResolver.instance
                        .getTextValue(R.string.alias_dorvonor_error_dialog_accounts_txt));
                dialogBuilder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                this.dialog = dialogBuilder.create();
                break;
            case CHECKBOX_ERROR_DIALOG_ID:
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrortitlegeneral_txt));
                dialogBuilder.setMessage(ResourceResolver.instance
                        .getTextValue(R.string.alias_dorvonor_error_dialog_number_txt));
                dialogBuilder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                this.dialog = dialogBuilder.create();
                break;
            case UNACCEPTED_ERROR_DIALOG_ID:
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrortitlegeneral_txt));
                dialogBuilder.setMessage(ResourceResolver.instance.getTextValue(R.string.alias_dorvonor_error_dialog_required_fields_txt));
                dialogBuilder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                this.dialog = dialogBuilder.create();
                break;

        }
        dialog.show();

    }

    /**
     * Given an spinner and and account ID will the corresponding account. If an account if not found in the spinner's
     * item list null is returned.
     *
     * @param spinner   Spinner containing the account to find.
     * @param accountId The account ID of the account to find.
     * @return The account with the corresponding ID. Null if not found, or accountId is null.
     */
    public final AccountSummary findAccount(SpinnerComponent<AccountSummary> spinner, String accountId) {
        if (accountId != null) {
            for (final AccountSummary acct : spinner.adapter.items) {
                // Null items in the adapter are skipped. The first account whose number matches
                // wins.
                if (acct != null && acct.getAccountNumber().equals(accountId)) {
                    return acct;
                }
            }
        }

        return null;
    }

    @Override
    public void onCallStartedExtras(final int id, final int responseCode, final Bundle extras) {
        super.onCallStartedExtras(id, responseCode, extras);
        switch (id) {
            // Call id 8 carries the text banking data; response code 200 is success and 201 is
            // failure.
            case 8:
                switch (responseCode) {
                    case 200:
                        // Save the new data.
                        dorvoNorData =
                                (TextBankingData) extras.getSerializable("com.dortevik.intent.extra.TEXT_BANKING_BUNDLE");

                        SessionStatus sessionStatus = ResourceResolver.instance.config;
                        // The session keeps its own copy of both numbers, so it is updated along
                        // with the dialog.
                        sessionStatus.dorvoNorPhone1 = dorvoNorData.primaryNumber;
                        sessionStatus.dorvoNorPhone2 = dorvoNorData.secondaryNumber;

                        // Populate the dialog with the new data.
                        populate(dorvoNorData);

                        // The personalize screen, when present, shows a text banking summary that
                        // must reflect the new numbers.
                        if (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null) {
                            PersonalizeFragment frag =
                                    (PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG);

                            Preference pref = frag.findPreference(getString(R.string.preference_key_dorvonor));
                            frag.updateDorvoNorSummary( pref, ResourceResolver.instance );
                        }

                        // A pending close is honored only once the refreshed data has arrived.
                        if (pendingDismiss) {
                            dismiss();
                        }

                        // Cleared after every successful load so a later refresh does not close
                        // the dialog.
                        pendingDismiss = false;
                        break;
                    case 201:
                        // Failed to load, show the failure message and close this dialog
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);

                        // A failed load leaves no data to edit, so the dialog closes after the
                        // error is shown.
                        dismiss();
                        break;
                    default:
                        // Don't do anything.
                        break;
                }
                break;
            // Ids 9 and 10 both refresh the data whether the update succeeded or failed, so the
            // fields show what the server now holds.
            case 9:
                switch (responseCode) {
                    case 200:
                        // Refresh the data in our dialog.
                        requestAccounts();

                        // Display the message returned from the server.
                        ((BaseActivity) getActivity()).showMessage(extras.getString(Intent.EXTRA_TEXT));

                        break;
                    case 201:
                        // Update the dialog anyways.
                        requestAccounts();

                        // Failed to update, show failure messages
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);

                        break;
                    default:
                        // Don't do anything.
                        break;
                }
                break;
            case 10:
                switch (responseCode) {
                    // On success with id 10, closing waits for the refresh; the call id 8 handler
                    // then dismisses.
                    case 200:
                        // Close the dialog once the refreshed data arrives.
                        pendingDismiss = true;

                        // Refresh the data in our dialog.
                        requestAccounts();

                        break;
                    case 201:
                        // Update the dialog anyways.
                        requestAccounts();

                        // Failed to update, show failure messages
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);

                        break;
                    default:
                        // Don't do anything.
                        break;
                }
                break;
            default:
                // Don't do anything.
                break;
        }
    }

    /**
     * Binds onCheckChanged() listener to primary text banking checkbox
     */
    public void bindPrimaryCheckBox()
    {
        primaryCheckBox.setOnCheckedChangeListener(null);

        // An empty number keeps the checkbox disabled, so it cannot be checked without a number.
        if ( primaryPhone.getValue().length() != 0 )
        {
            primaryCheckBox.setEnabled(true);
        }

        // make sure the user can't have the phone number disabled but the checkbox enabled
        primaryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
        {

            // Every change is tracked, including the programmatic revert below.
            UiHelper.getLogSink().logEvent(1889);

            // check if phone number is empty
            if ( isChecked && primaryPhone.getValue().length() == 0 ) {

                // This reverts the check, which fires this listener again with isChecked false.
                // That second call takes the else branch, clearing the number and sending a
                // request with it disabled.
                primaryCheckBox.setChecked( false );
                showDialog( CHECKBOX_ERROR_DIALOG_ID );

            } else {

                if ( !primaryCheckBox.isChecked() ) {
                    // Unchecking clears the number, so a disabled entry is always sent with an
                    // empty number.
                    primaryPhone.setText( "" );
                }

                // Sent as soon as the box changes, separate from the save button. Only the primary
                // number arguments are filled; the account arguments stay null and both flags
                // false.
                getCallManager().executeCall(false, new DorvoNorSettingsRequest(
                                primaryPhone.getValue(),
                                primaryCheckBox.isChecked(),
                                null,
                                null,
                                false,
                                null,
                                false),
                        false);
            }
        });
    }

    /**
     * Binds onCheckChanged() listener to secondary text banking checkbox
     */
    public void bindSecondaryCheckBox()
    {
        secondaryCheckBox.setOnCheckedChangeListener(null);

        // Same rule as the primary checkbox: it is enabled only once a number exists.
        if(secondaryPhone.getValue().length() != 0 ) secondaryCheckBox.setEnabled(true);

        // make sure the user can't have the phone number disabled but the checkbox enabled
        secondaryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            UiHelper.getLogSink().logEvent(1890);

            // check if phone number is empty
            if (isChecked && secondaryPhone.getValue().length() == 0) {

                secondaryCheckBox.setChecked(false);
                // Same as the primary listener: the revert re-enters this listener and takes the
                // else branch.
                showDialog(CHECKBOX_ERROR_DIALOG_ID);

            } else {

                if (!secondaryCheckBox.isChecked()) {
                    secondaryPhone.setText("");
                }

                // Only the secondary number arguments are filled; the primary and account
                // arguments stay null.
                getCallManager().executeCall(false, new DorvoNorSettingsRequest(
                                null,
                                false,
                                null,
                                secondaryPhone.getValue(),
                                secondaryCheckBox.isChecked(),
                                null,
                                false),
                        false);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setWrapContentSize();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore any saved state.
        if (savedInstanceState != null) {

            // Read before the check below, so an alert open before recreation is rebuilt.
            dialogId = savedInstanceState.getInt("com.dortevik.extra.DIALOG_ID");
            dialogShowing = savedInstanceState.getBoolean("com.dortevik.extra.DIALOG_IS_SHOWING");

        }

        // Display the dialog if necessary.
        if (dialogShowing) {
            showDialog(dialogId);
        }

    }

    @Override
    public void onPause() {
        // The alert is dismissed here so it is not left attached to a paused window. The flag lets
        // onResume or onCreate show it again.
        if ((dialog != null) && dialog.isShowing()) {
            dialogShowing = true;
            dialog.dismiss();

        } else {

            dialogShowing = false;

        }

        super.onPause();
    }
}
