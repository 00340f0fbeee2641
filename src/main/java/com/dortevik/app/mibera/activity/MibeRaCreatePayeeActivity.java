/*
 * Runs a form activity that creates a new BillPay payee or edits an existing one held in a
 * serialized Transfer. buildRows adds a merchant auto-complete fragment and the entry rows, and
 * the other methods show, fill, lock and read those rows as the payee's workflow steps advance.
 * Most methods dereference the row fields, so buildRows must run before them. savePayeeFromFields
 * copies the rows into the shared payee before each submit and on pause or state save. Request
 * results arriving in onCallStartedExtras replace the payee and either refresh the form or finish
 * with a result.
 */
package com.dortevik.app.mibera.activity;

import android.view.ViewGroup;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

import androidx.fragment.app.FragmentTransaction;

import app.util.DialogHelper;
import app.requests.BillPayPayeeAddRequest;
import app.requests.UpdatePayeeRequest2;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.address.Address2;
import e.f.f.j.transfers.Category;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.core.widgets.form.validation.FieldValidator;
import calronex.widget.AutoCompleteWidget;
import calronex.widget.EditTextWidget;
import app.core.features.payees.views.spinner.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity for creating or editing a BillPay payee.
 */
public class MibeRaCreatePayeeActivity extends FormActivity {

    /**
     * If true this form is in edit mode
     */
    public boolean editMode;
    /** The form's row container (the rows below are added into it). */
    public ViewGroup formContainer;

    /**
     * Fragment containing the merchant name entry field.
     */
    public AutoCompleteWidget merchantFragment;

    /**
     * Adapter holding the matched merchants for the merchant entry.
     */
    public SpinnerItemAdapter merchantAdapter;

    /**
     * Entry rows created in buildRows and null before it runs. Their values land in payee members
     * whose names differ from the row: nickname goes to routingNumber, zip to currency, phone to
     * status, account number to phoneNumber and the confirmation to reference.
     */
    public EditTextWidget nameEntry;
    public EditTextWidget nicknameEntry;
    public AutoCompleteAddressComponent addressComponent;
    public EditTextWidget zipEntry;
    public EditTextWidget phoneEntry;
    public EditTextWidget accountNumberEntry;
    public EditTextWidget accountConfirmEntry;

    /**
     * The transfers object for the payee being created or edited.
     */
    public Transfer payee;

    /**
     * Text watcher attached to the merchant entry, created once for this activity.
     */
    private TextWatcher merchantWatcher;

    /**
     * Builds every row in display order, wires the merchant suggestions in create mode, and
     * attaches the zip and account-confirmation validators and the phone formatter.
     */
    @Override
    public void buildRows() {
        UiHelper.applyBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, editMode
                ? ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_edit_payee_title_txt)
                : ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_create_payee_title_txt), false);

        // Merchant search auto complete text entry

        String merchantHintValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_merchant_label_txt);
        RowType merchantFragmentType = RowType.BUSINESS;
        formContainer = rowContainer;
        int containerId = formContainer.getId();
        // Registers the tag so the row manager tracks the fragment added under the same tag below.
        rowManager.rowTags.add("merchant");
        // After a recreation the fragment manager may still hold the merchant fragment, so it is
        // looked up by tag and only created when absent, which avoids adding a second copy.
        AutoCompleteWidget merchantWidget = (AutoCompleteWidget) rowManager.fragmentManager.findFragmentByTag("merchant");
        if (merchantWidget == null) {
            merchantWidget = new AutoCompleteWidget();
            Bundle arguments = new Bundle();
            arguments.putString("widget_label", merchantHintValue);
            arguments.putSerializable("entry_type", merchantFragmentType);
            merchantWidget.setArguments(arguments);
            FragmentTransaction transaction = rowManager.fragmentManager.beginTransaction();
            transaction.add(containerId, merchantWidget, "merchant");
            transaction.commit();
        }
        // Runs the add at once so the fragment is attached before its adapter and view are touched
        // below; its view can still be null, hence the null checks.
        rowManager.fragmentManager.executePendingTransactions();
        merchantFragment = merchantWidget;

        // Merchant suggestions exist only when creating; in edit mode the merchant is shown
        // read-only through nameEntry instead.
        if (!editMode) {
            merchantAdapter = new SpinnerItemAdapter(this, new ArrayList<>());

            // Seeds the suggestions from the payee's first workflow step when that step is
            // MERCHANT and carries options; otherwise the adapter starts empty.
            if (payee.hasSteps() && payee.steps.get(0).step == Workflow.WorkflowStep.MERCHANT) {
                List<Category> merchantOptions = payee.steps.get(0).options;
                if (merchantOptions != null && !merchantOptions.isEmpty()) {
                    merchantAdapter.items = payee.steps.get(0).options;
                    merchantAdapter.notifyDataSetChanged();
                }
            }

            merchantFragment.adapter = merchantAdapter;
            AutoCompleteTextView merchantTextView = merchantFragment.autoCompleteView;
            if (merchantTextView != null) {
                merchantTextView.setAdapter(merchantAdapter);
            }
            // Picking a suggestion stores the category on the payee and switches the visible rows
            // to match it through selectSuggestion.
            AdapterView.OnItemClickListener itemClickListener = (adapterView, view, position, id) -> {
                Category category = (Category)adapterView.getItemAtPosition(position);
                payee.category = category;

                selectSuggestion(category);
            };
            merchantFragment.itemClickListeners.add(itemClickListener);
        }

        // This row reuses the merchant label; it is shown only in edit mode, where it holds the
        // payee's name and is locked.
        nameEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_merchant_label_txt), "name_entry", RowType.BUSINESS);
        nicknameEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_payee_nickname_label_txt), "nickname_entry", RowType.PAYEE);
        nicknameEntry.setVisible(false);
        zipEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_zip_code_label_txt), "zip_entry", RowType.ZIP);
        // Required-field check plus a five-digit zip rule, with errorKind telling showError which
        // message to use.
        zipEntry.validators.add(new FieldValidator() {

            private static final int NONE = 1;
            private static final int VALIDATE = 2;

            public int errorKind;

            @Override
            public boolean isInvalid(Object value) {
                String val = (String) value;
                // errorKind is reset before the empty check so an empty value always yields the
                // required-field message rather than a kind left from an earlier call.
                errorKind = NONE;
                if (val == null || val.isEmpty()){
                    return true;
                }
                errorKind = VALIDATE;
                // A stored address makes the zip acceptable without checking digits.
                if (payee.address != null) {
                    return false;
                }

                // Checks payee.currency rather than the passed value; the done button fills
                // currency from this row just before validating. matches() needs the whole string,
                // so "12345" passes while "1234" or "12345-6789" fails.
                return payee.currency == null || payee.currency.isEmpty()
                        || !Pattern.compile("\\d{5}").matcher(payee.currency).matches();
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                String errorTxt;

                // NONE maps to the required-field text and VALIDATE to the zip-format text.
                if (errorKind != VALIDATE){
                    errorTxt = ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
                } else {
                    errorTxt = ResourceResolver.instance.getTextValue(R.string.alias_io_form_address_zip_code_error_message_txt);
                }

                layout.setError(errorTxt);
            }
        });
        accountNumberEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_account_number_label_txt), "account_number", RowType.NUMBER_GENERIC);
        accountNumberEntry.setVisible(false);
        accountConfirmEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_account_number_confirmation_label_txt), "account_number_confirm", RowType.NUMBER_GENERIC);
        // The confirmation must be non-empty and equal to the account number row's value; it also
        // records the outcome on payee.editable.
        accountConfirmEntry.validators.add(new FieldValidator() {

            private static final int NONE = 1;
            private static final int VALIDATE = 2;

            public int errorKind;

            @Override
            public boolean isInvalid(Object value) {
                String val = (String) value;
                // editable is set true on each check and set false again only when showError runs
                // for a failure.
                payee.editable = true;

                errorKind = NONE;
                if(val == null || val.isEmpty()){
                    return true;
                }
                errorKind = VALIDATE;

                // A null account number value never matches, so with that row empty any
                // confirmation fails; "123" against "123" passes, "123" against "124" gives the
                // mismatch message.
                if(accountNumberEntry.getValue() != null && val.equals(accountNumberEntry.getValue())){
                    return false;
                }
                return true;
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                payee.editable = false;
                String errorTxt;

                if (errorKind != VALIDATE){
                    errorTxt = ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
                } else{
                    errorTxt = ResourceResolver.instance.getTextValue(R.string.alias_io_form_account_numbers_do_not_match_error_message_txt);
                }

                layout.setError(errorTxt);
            }
        });
        addressComponent = addAddressRow("address");

        phoneEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_phone_number_label_txt), "phone_number", RowType.PHONE);
        // The cursor setting goes both into the fragment arguments and onto the current EditText,
        // when it exists, so it covers a view created now or later.
        phoneEntry.getArguments().putBoolean("cursor_visible", false);
        EditText phoneEditText = phoneEntry.editText;
        if (phoneEditText != null) {
            phoneEditText.setCursorVisible(false);
        }
        phoneEntry.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The same formatting watcher is kept in the widget's list and attached to the live
        // EditText when present, mirroring the cursor handling above.
        PhoneNumberFormattingTextWatcher phoneWatcher = new PhoneNumberFormattingTextWatcher();
        phoneEntry.textWatchers.add(phoneWatcher);
        phoneEditText = phoneEntry.editText;
        if (phoneEditText != null) {
            phoneEditText.addTextChangedListener(phoneWatcher);
        }
        phoneEntry.setVisible(false);
    }

    /**
     * Sends the request that adds the payee.
     */
    public final void submitNewPayee() {
        // Dispatches the add request with the payee as it stands; callers run savePayeeFromFields
        // first when fresh row values are wanted.
        requestDispatcher.dispatch(false, new BillPayPayeeAddRequest(payee), false);
    }


    /**
     * Hides the account number entry field, copying the entered number into the reference field
     * when the reference field is empty.
     */
    public final void hideAccountNumberEntry(){
        // Keeps a typed account number by copying phoneNumber into reference only when reference
        // is empty; once this row is GONE, savePayeeFromFields takes phoneNumber from the
        // confirmation row.
        if(payee.reference == null || payee.reference.isEmpty()){
            payee.reference = payee.phoneNumber;
        }
        accountNumberEntry.setVisibility(View.GONE);
    }

    /**
     * Set all fields to disabled/enabled depending on which field is displayed and which are set text wise.
     */
    public final void applyPayeeToFields() {
        // In create mode each workflow step shows or fills the rows it needs, and any step that
        // has a previous step locks the rows of that earlier step.
        if (!editMode) {
            if (payee.hasSteps()) {
                for (Workflow workflow : payee.steps) {
                    // Steps are matched by their position in WorkflowStep
                    switch (workflow.step.ordinal()) {
                        case 0:
                            // Loads the step's options only while the adapter is still empty, so
                            // suggestions already present are not replaced.
                            if (workflow.options != null && !workflow.options.isEmpty() && merchantAdapter.getCount() == 0) {
                                merchantAdapter.items = workflow.options;
                                merchantAdapter.notifyDataSetChanged();
                            }
                            break;

                        case 1:

                            hideAccountNumberEntry();
                            setAccountConfirmVisible(true);
                            break;
                        case 2:

                            hideAccountNumberEntry();
                            // Shows the confirmation row only if it is GONE, so its text is not
                            // reset from payee.reference when already visible.
                            if(accountConfirmEntry.getVisibility() == View.GONE){
                                setAccountConfirmVisible(true);
                            }
                            zipEntry.setVisibility(View.GONE);
                            addressComponent.setVisibility(View.VISIBLE);
                            // Prefills the address from the stored one or, for a category whose
                            // selected flag is false, builds an address whose zip is the entered
                            // payee.currency, for example "12345".
                            if (payee.address != null) {
                                addressComponent.setValue(payee.address);
                            } else if (payee.category != null && !payee.category.selected &&
                                    payee.currency != null && !payee.currency.isEmpty()) {
                                    Address2 address = new Address2();
                                    address.zipCode = payee.currency;
                                    addressComponent.setValue(address);
                            }
                            phoneEntry.setVisibility(View.VISIBLE);
                            phoneEntry.setText(payee.status);
                            break;
                    }

                    // The previous step's rows were already answered, so they are greyed with the
                    // non-editable color and disabled.
                    if (payee.getPreviousStep(workflow) != null) {

                        Workflow.WorkflowStep previousWorkStep = payee.getPreviousStep(workflow).step;
                        switch (previousWorkStep.ordinal()) {
                            case 0:
                                merchantFragment.setBackgroundColor2(ResourceResolver.instance.getColor2(
                                        R.string.alias_io_form_non_editable_color_col));
                                merchantFragment.getArguments().putBoolean("enabled", false);
                                AutoCompleteTextView merchantTextView = merchantFragment.autoCompleteView;
                                if (merchantTextView != null) {
                                    merchantTextView.setEnabled(false);
                                }
                                accountNumberEntry.setBackgroundColor2(ResourceResolver.instance.getColor2(
                                        R.string.alias_io_form_non_editable_color_col).intValue());
                                accountNumberEntry.setEnabled(false);
                                // The zip row stays editable only when the category's selected
                                // flag is set; with no category it is locked too.
                                if(payee.category == null || !payee.category.selected) {
                                    zipEntry.setBackgroundColor2(ResourceResolver.instance.getColor2(
                                            R.string.alias_io_form_non_editable_color_col).intValue());
                                    zipEntry.setEnabled(false);
                                }
                                break;
                            case 1:
                                accountConfirmEntry.setBackgroundColor2(ResourceResolver.instance.getColor2(
                                        R.string.alias_io_form_non_editable_color_col).intValue());
                                accountConfirmEntry.setEnabled(false);
                                break;
                            case 2:
                                View addressView = addressComponent.getView();
                                DialogHelper.applyBackgroundColor(ResourceResolver.instance,
                                        R.string.alias_io_form_non_editable_color_col, addressView);
                                // Each address sub-field is disabled and stripped of its own
                                // background so the container's non-editable color shows through.
                                View[] addressFields = {addressComponent.streetField, addressComponent.street2Field,
                                        addressComponent.cityField, addressComponent.stateField, addressComponent.zipField};
                                for (View field : addressFields) {
                                    field.setEnabled(false);
                                    field.setBackground(null);
                                }
                                phoneEntry.setBackgroundColor2(ResourceResolver.instance.getColor2(
                                        R.string.alias_io_form_non_editable_color_col).intValue());
                                phoneEntry.setEnabled(false);
                                break;
                        }
                    }
                }
            } else {
                // A payee with no steps gets the full field set, the same reset used elsewhere.
                hideAllFields();
                setFieldsVisible(true);
            }
        } else {
            // Edit mode hides the merchant search, confirmation and zip rows, then shows the
            // stored values with the name locked; a bankCode of "BUSINESS" hides the address and
            // "PERSONAL" hides the account number.
            merchantFragment.setVisibility(View.GONE);
            accountConfirmEntry.setVisibility(View.GONE);
            zipEntry.setVisibility(View.GONE);

            setFieldsVisible(true);
            nameEntry.setBackgroundColor2(ResourceResolver.instance.getColor2(
                    R.string.alias_io_form_non_editable_color_col).intValue());
            nameEntry.setEnabled(false);
            if(payee.bankCode != null && payee.bankCode.equals("BUSINESS")){
                addressComponent.setVisibility(View.GONE);
            }
            if(payee.bankCode != null && payee.bankCode.equals("PERSONAL")){
                accountNumberEntry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the requested widgets on the payee object.
     *
     * @param show TRUE to show, FALSE to hide
     */
    public final void setFieldsVisible(boolean show) {
        // In create mode the name row stays hidden because the merchant fragment takes its place;
        // the merchant fragment is never changed here.
        if (show) {
            if(editMode) {
                nameEntry.setVisibility(View.VISIBLE);
                if(payee.category != null){
                    nameEntry.setText(payee.category.name);
                } else {
                    nameEntry.setText(payee.bankName);
                }
            } else {
                nameEntry.setVisibility(View.GONE);
            }
            nicknameEntry.setVisibility(View.VISIBLE);
            nicknameEntry.setText(payee.routingNumber);
            addressComponent.setVisibility(View.VISIBLE);
            if(payee.address != null) {
                addressComponent.setValue(payee.address);
            }
            phoneEntry.setVisibility(View.VISIBLE);
            phoneEntry.setText(payee.status);
            accountNumberEntry.setVisibility(View.VISIBLE);
            accountNumberEntry.setText(payee.phoneNumber);
        } else {
            nameEntry.setVisibility(View.GONE);
            nicknameEntry.setVisibility(View.GONE);
            addressComponent.setVisibility(View.GONE);
            phoneEntry.setVisibility(View.GONE);
            accountNumberEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Parse values for the payee from all fields.
     */
    public final void savePayeeFromFields() {
        // The merchant name comes from the name row in edit mode and from the auto-complete text
        // in create mode, or null if that view does not exist yet.
        if (editMode) {
            payee.bankName = nameEntry.getValue();
        } else {
            AutoCompleteTextView merchantTextView = merchantFragment.autoCompleteView;
            payee.bankName = merchantTextView != null ? merchantTextView.getText().toString() : null;
        }

        // Each hidden row clears its payee member to null instead of keeping an old value, so only
        // visible rows reach the request.
        if (nicknameEntry.getVisibility() == View.VISIBLE) {
            payee.routingNumber = nicknameEntry.getValue();
        } else {
            payee.routingNumber = null;
        }

        // A missing address view is treated as GONE, which clears payee.address.
        if ((addressComponent.getView() != null ? addressComponent.getView().getVisibility() : View.GONE) == View.VISIBLE) {
            payee.address = addressComponent.getValue();
        } else {
            payee.address = null;
        }

        if (zipEntry.getVisibility() == View.VISIBLE) {
            payee.currency = zipEntry.getValue();
        } else {
            payee.currency = null;
        }

        if (phoneEntry.getVisibility() == View.VISIBLE) {
            payee.status = phoneEntry.getValue();
        } else {
            payee.status = null;
        }

        // The account number row wins when visible; otherwise the confirmation row supplies
        // phoneNumber, which is the state hideAccountNumberEntry leaves behind.
        if (accountNumberEntry.getVisibility() == View.VISIBLE) {
            payee.phoneNumber = accountNumberEntry.getValue();
        } else if (accountConfirmEntry.getVisibility() == View.VISIBLE) {
            payee.phoneNumber = accountConfirmEntry.getValue();
        } else {
            payee.phoneNumber = null;
        }


        if(accountConfirmEntry.getVisibility() == View.VISIBLE) {
            payee.reference = accountConfirmEntry.getValue();
        } else {
            payee.reference = null;
        }
    }

    /**
     * Shows or hides the confirm account entry field and updates the value.
     */
    public final void setAccountConfirmVisible(boolean show) {
        if (show) {
            accountConfirmEntry.setVisibility(View.VISIBLE);
            // The row is refilled from payee.reference each time it is shown, overwriting any
            // unsaved text.
            accountConfirmEntry.setText(payee.reference);
        } else {
            accountConfirmEntry.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored forms with a current step, in edit mode, or with a request in progress are
        // redrawn; otherwise the add request is sent to obtain the workflow.
        if (payee.getCurrentStep() != null || editMode || isProgressShowing()) {
            // A single step with no chosen category resets to the full field set before the step
            // handling runs.
            if (payee.hasSteps() && payee.steps.size() == 1 && payee.category == null) {
                hideAllFields();
                setFieldsVisible(true);
            }

            applyPayeeToFields();
        } else {
            submitNewPayee();
        }
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {
        super.onCallStartedExtras(requestCode, resultCode, extras);

        switch (requestCode) {
            case 5:
                switch (resultCode) {
                    case 200:
                        // Request 5 with result 200 replaces the whole payee with the returned
                        // Transfer, so any unsaved row values not already saved are dropped.
                        payee = (Transfer) extras.getSerializable("com.dortevik.intent.extra.PAYEE");

                        // Any step other than DONE redraws the form for the new step; DONE marks
                        // the cached locations stale, tracks an event and returns the step id as
                        // snackbar text.
                        if (payee.getCurrentStep().step != Workflow.WorkflowStep.DONE) {
                            applyPayeeToFields();
                        } else {
                            // reload the payee list
                            App.instance.appConfig.locations.stale = true;
                            UiHelper.getInstanceOrDefault().trackEvent(2163);
                            Intent intent = new Intent();
                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", payee.getCurrentStep().id);
                            // Result code 500 with the snackbar extra is what this activity hands
                            // back on success for both request codes.
                            setResult(500, intent);
                            finish();
                        }
                        break;

                    case 201:
                        // Result 201 shows the error text from the extras without closing the
                        // form.
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                        break;

                    default:
                        break;
                }
                break;

            // Request 6 with result 200 finishes at once, passing on the snackbar text supplied in
            // the extras.
            case 6:
                switch (resultCode) {
                    case 200:
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));
                        setResult(500, intent);
                        finish();
                        break;

                    case 201:
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                        break;

                    default:
                        break;
                }
                break;

            default:
                // Nothing to do
                break;
        }
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {
        // The address component is expanded before any visibility changes below.
        addressComponent.expandComponent(true);

        // On a first load, or with no category yet, the rows reset to the full field set;
        // otherwise the stored category picks the rows.
        if (initialLoad || payee.category == null) {
            hideAllFields();
            setFieldsVisible(true);
        } else {
            selectSuggestion(payee.category);
        }

        // Same choice as on restore: redraw for a known step, edit mode or a running request,
        // otherwise send the add request.
        if (payee.getCurrentStep() != null || editMode || isProgressShowing()) {
            applyPayeeToFields();
        } else {
            submitNewPayee();
        }

        // On a first load in edit mode these rows are hidden right after applyPayeeToFields has
        // shown them.
        if (initialLoad && editMode) {
            merchantFragment.setVisible(false);
            nicknameEntry.setVisible(false);
            nameEntry.setVisible(false);
            zipEntry.setVisible(false);
            phoneEntry.setVisible(false);
            accountConfirmEntry.setVisible(false);
        }
    }

    /**
     * Selects the appropriate fields based on type of payee the {@link Category} is.
     *
     * @param category {@link Category} based on the {@link AutoCompleteWidget} that was selected.
     */
    public final void selectSuggestion(Category category) {
        if (category != null) {
            // The category's selected flag decides the rows; both branches show the account
            // number, and only a false flag adds the zip row.
            boolean isPersonal = category.selected;

            // Clear we are changing what fields to display
            hideAllFields();

            // Show the new list
            if (isPersonal) {
                accountNumberEntry.setVisibility(View.VISIBLE);
                accountNumberEntry.setText(payee.phoneNumber);
            } else {
                accountNumberEntry.setVisibility(View.VISIBLE);
                accountNumberEntry.setText(payee.phoneNumber);
                zipEntry.setVisibility(View.VISIBLE);
                zipEntry.setText(payee.currency);
            }
        } else {
            hideAllFields();
        }
    }

    /**
     * Hides all payee entry fields.
     */
    public final void hideAllFields() {
        // The merchant fragment is left untouched, so the search stays available after a reset.
        addressComponent.setVisibility(View.GONE);
        nameEntry.setVisibility(View.GONE);
        nicknameEntry.setVisibility(View.GONE);
        phoneEntry.setVisibility(View.GONE);
        zipEntry.setVisibility(View.GONE);
        accountNumberEntry.setVisibility(View.GONE);
        accountConfirmEntry.setVisibility(View.GONE);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        // Starts from an empty payee; an intent payee switches to edit mode, and saved state then
        // replaces either one.
        payee = new Transfer();

        if (getIntent().hasExtra("com.dortevik.extra.PAYEE")) {
            editMode = true;
            payee = (Transfer) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        }

        // Saved state uses the same key as the intent, and savedInstanceState wins so edits
        // survive a recreation.
        if (savedInstanceState != null) {
            payee = (Transfer) savedInstanceState.getSerializable("com.dortevik.extra.PAYEE");
        }
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        // Row values are copied into the payee before validation, which the zip validator relies
        // on since it reads payee.currency.
        doneButton.setOnClickListener(view -> {
            savePayeeFromFields();
            if (editMode) {
                // Track Event
                UiHelper.getInstanceOrDefault().trackEvent(2155);

                // The update or add request is sent only when scrollToFirstError returns true.
                if (scrollToFirstError()) {
                    callManager.executeCall(false, new UpdatePayeeRequest2(payee), false);
                }
            } else {
                if (scrollToFirstError()) {
                    submitNewPayee();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is built once per activity and only in create mode; merchantWatcher being
        // non-null stops a second copy on later resumes.
        if (!editMode && merchantWatcher == null) {
            merchantWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing anything other than the chosen category's name drops the category and
                    // resets the rows, so stale category-specific rows are not kept.
                    if (payee.category != null && !s.toString().equals(payee.category.name)) {
                        payee.category = null;
                        hideAllFields();
                        setFieldsVisible(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            };
            merchantFragment.textWatchers.add(merchantWatcher);
            AutoCompleteTextView merchantTextView = merchantFragment.autoCompleteView;
            if (merchantTextView != null) {
                merchantTextView.addTextChangedListener(merchantWatcher);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the rows into the payee on each pause so returning to the form keeps the entered
        // values.
        savePayeeFromFields();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePayeeFromFields();
        // Rows are saved first so the serialized payee holds the current input that onAfterCreate
        // reads back.
        outState.putSerializable("com.dortevik.extra.PAYEE", payee);
    }
}
