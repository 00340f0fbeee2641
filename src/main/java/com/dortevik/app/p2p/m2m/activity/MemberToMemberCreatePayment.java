/*
 * Collects the details of a member-to-member payment in a form and hands them to the submit
 * screen. buildForm creates the from-account spinner, the three payee fields, the amount and an
 * optional memo, and keeps each widget in a field. setInitialLoad fills the spinner and reads
 * fromAccountSpinner, so buildForm must already have assigned it. When the done button is pressed
 * and validateForm passes, startPayment copies every field into an Intent and opens
 * MemberToMemberSubmitPayment with request code 1. If that screen returns RESULT_OK, this screen
 * passes the same result and data to its caller and finishes.
 */
package com.dortevik.app.p2p.m2m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.core.ioform.common.SpinnerOptions;

import java.util.List;

public class MemberToMemberCreatePayment extends FormActivity {

    /**
     * Assigned once in buildForm and read back in startPayment when the payment is handed on.
     */
    public EditTextWidget        payeeAccountNumberField;
    public EditTextWidget        payeeAccountTypeField;
    public EditTextWidget        payeeLastNameField;
    public CurrencyWidget        amountField;
    public EditTextWidget        memoField;
    public SpinnerComponent<AccountSummary> fromAccountSpinner;

    @Override
    public void buildForm() {
        // A null callback means no selection listener is set here; selection changes are observed
        // later in setInitialLoad through the spinner's observable.
        this.fromAccountSpinner = addFromAccountSpinner(ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_fromaccountdisplay_txt), "from_acct", (SpinnerOptions.Callback) null);

        // Each editable row gets a key (here "acct_number") and a RowType that sets how the row
        // behaves; the accessory text is set right after creation.
        this.payeeAccountNumberField = addEditableRow(ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_labelpayeeaccountnumber_txt), "acct_number", RowType.BLANK);
        this.payeeAccountNumberField.accessoryText = ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_payeeacctnumberaccessory_txt);

        this.payeeAccountTypeField = addEditableRow(ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_labelpayeeaccounttype_txt), "acct_type", RowType.BLANK);
        this.payeeAccountTypeField.accessoryText = ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_payeeaccttypeaccessory_txt);

        this.payeeLastNameField = addEditableRow(ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_labelpayeelastname_txt), "last_name", RowType.PAYEE);
        this.payeeLastNameField.accessoryText = ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_payeelastnameaccessory_txt);


        // The amount row is a CurrencyWidget, so startPayment reads it with getAmount rather than
        // getStringValue.
        this.amountField = addCurrencyRow(ResourceResolver.instance
                .getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), "amount");

        this.memoField = addEditableRow(ResourceResolver.instance.getTextValue(R
                .string.alias_p2p_optionalnotedisplay_txt), "memo", RowType.NOTE);
        // Marks the memo as not required, so validateForm does not block submission when the note
        // is left empty.
        this.memoField.setRequired(false);
    }

    @Override
    public void onAfterCreate(final Bundle savedInstanceState) {
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance
                .getTextValue(R.string.alias_p2p_screentitlecreatep2p_txt), false);
    }

    @Override
    public void setInitialLoad(final boolean initialLoad) {
        // Offers only the accounts that carry the PERSON_TO_PERSON_FROM feature as payer accounts.
        final List<AccountDetails2> payerAccounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_FROM);

        this.fromAccountSpinner.applyEntryIcons(RowType.FROM_ACCOUNT);
        this.fromAccountSpinner.setItems(payerAccounts);
        // bindToLifecycle ties the subscription to this screen's lifecycle, so selections stop
        // being observed once the screen is torn down.
        this.fromAccountSpinner.getSelectionObservable().compose(bindToLifecycle()).subscribe(item -> {

            // Logs an analytics event each time the user picks a from-account.
            UiHelper.getLogSink().logEvent(1305);
        });
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent on to the next screen unless every required row passes
                // validation.
                if (validateForm()) {
                    UiHelper.getLogSink().logEvent(1424);
                    startPayment(MemberToMemberCreatePayment.this);
                }
            }
        });
    }

    /**
     * Static helper that takes the activity explicitly; it reads the widget fields, so buildForm
     * must have run first.
     */
    public static void startPayment(MemberToMemberCreatePayment _this) {

        final Intent i = new Intent(_this, MemberToMemberSubmitPayment.class);

        // These extra keys must match the ones MemberToMemberSubmitPayment.populateDetails reads;
        // the payer and amount are read back there with getSerializableExtra and cast.
        i.putExtra("com.dortevik.extra.PAYER", _this.fromAccountSpinner.getValue());
        i.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER", _this.payeeAccountNumberField.getStringValue());
        i.putExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE", _this.payeeAccountTypeField.getStringValue());
        i.putExtra("com.dortevik.extra.PAYEE_LAST_NAME", _this.payeeLastNameField.getStringValue());
        i.putExtra("com.dortevik.extra.AMOUNT", _this.amountField.getAmount());
        // The memo is sent under the NICKNAME key, and the submit screen stores it as nickname.
        i.putExtra("com.dortevik.extra.NICKNAME", _this.memoField.getStringValue());

        // Request code 1 is the value onActivityResult checks to tell the submit screen's result
        // apart from others.
        _this.startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with other request codes go to the base class unchanged.
        if (requestCode == 1) {
            // If submission was successful, finish with its result
            if (resultCode == RESULT_OK) {
                // Passes on the submit screen's data, which on success holds the extras from the
                // payment call. A non-OK result leaves the form open so the user can edit and try
                // again.
                setResult(resultCode, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
