/*
 * Builds a payee form and returns or submits the payee the user enters. Intent extras choose one
 * of three modes. Add-new mode comes from the payment screen: it adds a save switch and returns
 * the payee directly. Edit mode prefills the rows from the passed payee and watches the account
 * number. Plain create mode does neither. buildRows adds the rows and caches the shared account
 * list, which setInitialLoad later puts into the account type spinner. On done, buildPayee builds
 * the payee; outside add-new mode it goes to the submit payee screen under request 29, and that
 * screen's results come back through onActivityResult.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.resources.ResourceResolver;
import app.transfer.persontoperson.validation.AccountMatchValidator;
import app.transfer.persontoperson.validation.AccountNumberWatcher;
import app.payments.model.Account;
import app.payments.model.Payee;
import app.ui.util.UiHelper;
import app.calronex.row.FormActivity;
import app.calronex.row.FormRowManager;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.EditTextWidget;
import io.form.widget.SwitchWidget;

import java.util.List;
import java.util.Objects;

/**
 * This activity handles create payee
 */
public class InternalPersonToPersonCreatePayee extends FormActivity {

    /**
     * Spinner to choose the account type.
     */
    public SpinnerComponent<Account> accountTypeSpinner;

    /**
     * TextEntry fields.
     */
    public EditTextWidget firstNameField;
    public EditTextWidget accountNumberField;
    public EditTextWidget confirmAccountNumberField;
    public EditTextWidget lastNameField;
    public EditTextWidget nicknameField;

    /**
     * Distinguishes between editing or creating payee
     */
    public boolean editMode = false;

    /**
     * Holds whether we are adding a new payee or not.
     */
    public boolean addNewPayee = false;

    /**
     * Set only in add-new mode and null otherwise; buildPayee treats null as a disabled payee.
     */
    public SwitchWidget savePayeeCheckbox;
    /**
     * Payee taken from the intent; it is only read in edit mode, where it must be non-null because
     * its fields are copied without a check.
     */
    public Payee editedPayee;

    /**
     * Grabs the account list from the paymentsState
     */
    public List<Account> accounts;

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildRows() {
        // The mode flags are read before any row is added because the title, the save switch and
        // the prefill all branch on them; missing extras default to false, which is plain create
        // mode.
        addNewPayee = getIntent().getBooleanExtra("com.dortevik.extra.CREATE_PAYMENT_ACTION_ADD_NEW_PAYEE", false);
        editMode = getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false);
        editedPayee = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        if (editMode) {
            UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleedit_internal_person_to_person_payee_txt), false);
        } else {
            UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitle_internal_person_to_person_createpayee_txt), false);
        }
        // Cached here so that setInitialLoad can give this list to the account type spinner and
        // hide that row when the list is empty.
        accounts = App.sharedInstance.appConfig.journal.getAccounts();
        firstNameField =
                addEditableRow(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_first_name_txt)), "payeeFirstName", RowType.PAYEE);
        // First name and nickname are excluded from validation; the last name row is not.
        firstNameField.setDoValidation(false);
        lastNameField =
                addEditableRow(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_last_name_txt)), "payeeLastName", RowType.PAYEE);
        lastNameField.label = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_error_payee_name_required_txt);
        nicknameField =
                addEditableRow(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_name_txt)), "payeeNickname", RowType.PAYEE);
        nicknameField.setDoValidation(false);
        accountNumberField =
                addEditableRow(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_number_hint_txt)), "acct_num", RowType.NUMBER_GENERIC);
        accountNumberField.label = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_error_account_number_required_txt);
        confirmAccountNumberField =
                addEditableRow(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_number_confirm_hint_txt)), "confirm_acct_num",
                        RowType.NUMBER_GENERIC);
        accountTypeSpinner =
                addSequenceSpinner(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_type_txt)), "acct_type", new NamedSpinnerItem(),
                        RowType.SPINNER_GENERIC);
        // The match validator is attached only to the confirmation field, so a mismatch is
        // reported on that row and not on the first account number.
        AccountMatchValidator validator = new AccountMatchValidator(this);
        confirmAccountNumberField.validators.add(validator);
        if (addNewPayee) {
            String label = Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_save_payee_switch_txt));
            RowType entryType = RowType.BLANK;
            FormRowManager manager = rowManager;
            int containerId = rowContainer.getId();
            manager.registeredTags.add("SavePayeeCheckbox");
            // Reuse the switch fragment if it was already added, e.g. after a configuration change
            SwitchWidget widget = (SwitchWidget) manager.fragmentManager.findFragmentByTag("SavePayeeCheckbox");
            if (widget == null) {
                widget = new SwitchWidget();
                Bundle arguments = new Bundle();
                arguments.putString("widget_label", label);
                arguments.putSerializable("entry_type", entryType);
                widget.setArguments(arguments);
                FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
                transaction.add(containerId, widget, "SavePayeeCheckbox");
                transaction.commit();
            }
            // Runs the add at once so that the switch exists before setValue below; the switch
            // starts on, so a payee made here is enabled unless the user turns it off.
            manager.fragmentManager.executePendingTransactions();
            savePayeeCheckbox = widget;
            widget.setValue(true);
        }
        if (editMode) {
            Payee payee = editedPayee;
            firstNameField.setText(payee.getFirstName());
            lastNameField.setText(payee.getLastName());
            nicknameField.setText(payee.getNickname());
            accountNumberField.setText(payee.getAccountNumber());
            confirmAccountNumberField.setText(payee.getAccountNumber());
            // The account number watcher goes into the widget's own list and, when the inner
            // EditText already exists, onto that EditText directly; the fields are filled above
            // before the watcher is added.
            EditTextWidget watchedField = accountNumberField;
            AccountNumberWatcher watcher = new AccountNumberWatcher(this);
            watchedField.textWatchers.add(watcher);
            EditText editText = watchedField.editText;
            if (editText != null) {
                editText.addTextChangedListener(watcher);
            }
        }
    }

    /**
     * Builds the payee object from the form fields.
     */
    public Payee buildPayee() {
        // Each call builds a new PayeeImpl from the current field values; nothing is cached
        // between calls.
        Payee.PayeeImpl payee = new Payee.PayeeImpl();
        payee.nickname = nicknameField.getTypedValue();
        payee.account = accountTypeSpinner.getValue();
        payee.accountNumber = accountNumberField.getTypedValue();
        payee.institution = confirmAccountNumberField.getTypedValue();
        payee.firstName = firstNameField.getTypedValue();
        payee.lastName = lastNameField.getTypedValue();
        // Outside add-new mode there is no save switch, so enabled is false.
        payee.enabled = (savePayeeCheckbox != null) ? savePayeeCheckbox.getTypedValue() : false;
        if (addNewPayee) {
            String optName = payee.nickname;
            // An empty nickname falls back to first and last name joined by a space, e.g. no
            // nickname with names A and B gives display name "A B"; a non-empty nickname is used
            // as is.
            payee.displayName = TextUtils.isEmpty(optName) ? payee.firstName + " " + payee.lastName : optName;
        }
        if (editMode) {
            // Carries the edited payee's id into the built payee.
            payee.id = editedPayee.getId();
        }
        return payee;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitialLoad(boolean isInitialLoad) {
        // Runs after the rows exist; an empty account list hides the spinner row entirely.
        accountTypeSpinner.setItems(accounts);
        if (accounts.size() == 0) {
            accountTypeSpinner.setRowVisibility(View.GONE);
        }
        if (editMode) {
            // In edit mode the edited payee's account is preselected when it has one; in create
            // modes validation is turned on for the account type instead.
            if (editedPayee.getAccount() != null) {
                accountTypeSpinner.setValue(Objects.requireNonNull(editedPayee.getAccount()));
            }
        } else {
            accountTypeSpinner.setDoValidation(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canShowDelete(MaterialButton deleteButton) {
        // Delete closes the screen with result 33, the same code that onActivityResult forwards
        // from the submit screen.
        deleteButton.setOnClickListener(view -> {
            setResult(33);
            finish();
        });
        return true;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener((doneButtonView) -> {
            Payee payee = buildPayee();
            // A true result from scrollToFirstError is taken as a valid form; the payee is built
            // before this check either way.
            if (scrollToFirstError()) {
                if (!addNewPayee) {
                    // Create and edit modes hand the payee to the submit screen, with edit mode
                    // also flagged; the outcome comes back under request 29.
                    Intent submitActivity = new Intent(InternalPersonToPersonCreatePayee.this, InternalPersonToPersonSubmitPayee.class);
                    submitActivity.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
                    if (editMode) {
                        submitActivity.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                    }
                    startActivityForResult(submitActivity, 29);
                } else {
                    // Add-new mode skips submission: the payee is put on this activity's own
                    // intent and returned with result 28, which the payment screen handles under
                    // its request 9.
                    Intent secondIntent = getIntent();
                    secondIntent.putExtra("EXTRACTED_PAYEE_DATA", (Parcelable) buildPayee());
                    setResult(28, secondIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Passes the result of the submit payee screen back to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results 14, 30 and 33 from the submit screen are forwarded with their data and
        // close this screen; any other result leaves it open, and other request codes go to the
        // base class.
        if (requestCode == 29) {
            switch (resultCode) {
                case 14:
                case 30:
                case 33:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
