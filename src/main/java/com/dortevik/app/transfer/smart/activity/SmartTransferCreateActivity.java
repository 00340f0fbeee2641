/*
 * Builds the form for a new smart transfer and hands the result to the submit screen. buildRows
 * creates the rows in order: monitor account, balance type, amount, balance condition, transfer
 * account and memo. The two account spinners are filled from the accounts with the SMART_TRANSFER
 * feature, and the other two spinners are filled from the shared service selection bundle. On the
 * done button, buildTransfer gathers the current row values into a ScheduleEditModel, which goes
 * as an intent extra to SmartTransferSubmitActivity under request code 1. When that screen reports
 * RESULT_OK, its result is forwarded to this screen's caller and this screen closes.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.idling.mapping.converter.ValueConverter;
import app.core.ioform.common.SpinnerOptions;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.core.widgets.form.validation.FieldValidator;
import app.calronex.spinner.NamedSpinnerItem;
import app.resources.ResourceResolver;
import app.schedule.entry.NamedEntry;
import app.schedule.entry.NamedItem;
import app.schedule.entry.ScheduleBundle;
import app.schedule.entry.ScheduleEditModel;
import app.util.DialogHelper;
import app.ui.util.UiHelper;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Named;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;

public class SmartTransferCreateActivity extends FormActivity {

    /**
     * The row widgets are assigned in buildRows and stay null before it runs; buildTransfer and
     * the edit subclass read these public fields directly.
     */
    public CurrencyWidget amountInput;

    public SpinnerComponent<Named> balanceConditionSpinner;
    public SpinnerComponent<Named> balanceTypeSpinner;

    public SpinnerComponent<AccountSummary> monitorAccountSpinner;

    public EditTextWidget memoInput;

    public SpinnerComponent<AccountSummary> transferAccountSpinner;

    @Override
    public void buildRows() {
        setContentView(R.layout.activity_smarttransfers_create);
        rowContainer = (ViewGroup) findViewById(R.id.main_content);

        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(getTitleResId()), false);

        // Value mapper for the id of Named entry
        final ValueConverter idExtractor = new ValueConverter() {
            @Override
            public Object map(Object input) {
                Named value = (Named) input;
                // A null selection maps to null instead of throwing, so an empty spinner still
                // yields a value for the comparator.
                return (value == null ? null : value.getId());
            }
        };

        // Value mapper for the account number of the AccountSummary
        final ValueConverter accountNumberExtractor = new ValueConverter() {
            @Override
            public Object map(Object input) {
                AccountSummary value = (AccountSummary) input;
                return (value == null ? null : value.getAccountNumber());
            }
        };

        //Monitor Account
        monitorAccountSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_monitoraccountlabel_txt), "acct", SpinnerOptions.ButtonStyle.NONE);
        // Both account spinners get the same account list, so one account can be picked in both;
        // the validator attached to the transfer spinner below rejects that case.
        monitorAccountSpinner.setItems(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.SMART_TRANSFER));
        monitorAccountSpinner.comparator = accountNumberExtractor;

        //Balance Type
        balanceTypeSpinner = addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_balancetypelabel_txt), "balance_type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // Balance types come from itemList and balance conditions from actionList of this same
        // bundle; buildTransfer casts the chosen values to NamedItem and NamedEntry, so these
        // lists must hold those types.
        ScheduleBundle bundle = App.sharedInstance.appConfig.serviceSelection.value;
        balanceTypeSpinner.setItems(bundle.itemList);
        balanceTypeSpinner.comparator = idExtractor;

        //Amount
        amountInput = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_amountlabel_txt), "target");

        //Balance Condition
        balanceConditionSpinner = addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_balanceconditionlabel_txt),
                "condition", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        balanceConditionSpinner.setItems(App.sharedInstance.appConfig.serviceSelection.value.actionList);
        balanceConditionSpinner.comparator = idExtractor;

        //Transfer Account
        transferAccountSpinner = addToAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_transferaccountlabel_txt),
                "transfer_acct", SpinnerOptions.ButtonStyle.NONE);
        transferAccountSpinner.setItems(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.SMART_TRANSFER));
        transferAccountSpinner.comparator = accountNumberExtractor;

        // We need to verify that the Monitor Account is not the same as Transfer Account.
        FieldValidator transferAccountValidator = new FieldValidator() {
            // Set by isInvalid and read by showError, so isInvalid must run first. 0 means not yet
            // checked, 1 means no selection, 2 means an account was selected.
            int validationState = 0;

            // Returns true when the selection is missing or equals the Monitor account
            @Override
            public boolean isInvalid(Object value) {
                AccountSummary account = (AccountSummary) value;
                // Starts as an error, so only a non-null account that passes the monitor
                // comparison clears it.
                boolean hasError = true;

                if (account == null) {
                    validationState = 1;
                } else {
                    validationState = 2;
                    // With no monitor selection the transfer account is accepted; otherwise the
                    // accounts clash when their account numbers are equal. For example, monitor
                    // 1001 with transfer 1001 returns true with state 2, while transfer 1002
                    // returns false.
                    if ((monitorAccountSpinner.getValue() == null) ||
                            (!monitorAccountSpinner.getValue().getAccountNumber().equals(account.getAccountNumber()))) {
                        hasError = false;
                    }
                }
                return hasError;
            }

            @Override
            public void showError(View view) {
                Spinner spinner = (Spinner) view;

                // States 1 and 2 both mark the spinner with no inline text, and only state 2 also
                // shows the equal-accounts message; state 0 falls through and shows nothing.
                switch (validationState) {
                    case 1:
                        UiHelper.showSpinnerError(spinner, (CharSequence) null);
                        break;
                    case 2:
                        UiHelper.showSpinnerError(spinner, (CharSequence) null);
                        showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_accounts_equal_error_message_txt));
                }
            }
        };
        // The validator sits only on the transfer spinner, so the comparison uses whatever the
        // monitor spinner holds when this row is validated.
        transferAccountSpinner.validators.add(transferAccountValidator);

        // Memo row
        memoInput = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_notelabel_txt), "memo", RowType.NOTE);
        // The memo is the only row whose validation is switched off here.
        memoInput.setDoValidation(false);


        // Populate the user notice label
        TextView userNotice = (TextView) findViewById(R.id.userNotice);
        // The notice is not a form row; it is looked up in the layout and given the form label
        // text color.
        DialogHelper.setLabelTextColor(ResourceResolver.instance, R.string.alias_io_form_label_text_color_txt, userNotice);
        userNotice.setText(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_notice_to_user_txt));

    }

    /**
     * Reads each row's current value without validating. The monitor account becomes fromAccount
     * and the transfer account becomes toAccount. scheduleId stays unset, which makes the submit
     * screen send an add request, while the edit subclass fills it in to get an update request.
     */
    public ScheduleEditModel buildTransfer() {
        ScheduleEditModel schedule = new ScheduleEditModel();
        schedule.fromAccount = monitorAccountSpinner.getValue();
        schedule.toAccount = transferAccountSpinner.getValue();
        schedule.amount = amountInput.getAmount();
        schedule.schedule = (NamedItem) balanceTypeSpinner.getValue();
        schedule.action = (NamedEntry) balanceConditionSpinner.getValue();
        schedule.memo = memoInput.getTypedValue();
        return schedule;
    }


    @Override
    public ScrollView getScrollView() {
        return (ScrollView) findViewById(R.id.smart_transfer_scrollview);
    }

    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton) findViewById(R.id.btn_next);
    }


    public int getTitleResId() {
        return R.string.alias_smarttransfers_screen_title_create_txt;
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {
        // create activity has no initial load
    }


    @Override
    public void bindDoneButton(MaterialButton button) {

        button.setOnClickListener(doneButtonView -> {
            final ScheduleEditModel transfer = buildTransfer();
            // The model is built before the check, but it is sent only when scrollToFirstError
            // returns true.
            if (scrollToFirstError()) {

                Intent intent = new Intent(doneButtonView.getContext(), SmartTransferSubmitActivity.class);
                intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", transfer);
                // Request code 1 ties the submit screen's result to onActivityResult below.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:
                // Any result other than RESULT_OK leaves this form open with its entered values.
                if (resultCode == RESULT_OK) {

                    // pass the result back to the caller
                    setResult(resultCode, data);
                    finish();
                }
                break;

            default:
                // Other request codes go to the parent form.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
