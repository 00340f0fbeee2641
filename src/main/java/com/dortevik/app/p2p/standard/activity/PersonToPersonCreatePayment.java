/*
 * Collects a person-to-person payment on a form and hands it to PersonToPersonSubmitPayment for
 * confirmation. The p2pOption key decides the payee input: "1" shows a payee spinner, while any
 * other key shows manual account number, account type and last name fields. The done button either
 * submits straight away or first runs a PersonToPersonFeeRequest, whose callback passes the fee to
 * startSubmit. Any value that a hidden input would supply is sent as null, and an OK result from
 * the confirm screen is passed back to this form's caller.
 */
package com.dortevik.app.p2p.standard.activity;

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
import app.data.p2p.Payee;
import app.ui.util.UiHelper;
import app.calronex.row.FormActivity;
import app.core.ioform.common.SpinnerOptions;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.requests.PersonToPersonFeeRequest;
import app.resources.ResourceResolver;
import app.core.util.compare.ItemComparator;

import java.io.Serializable;
import java.util.List;

import rx.Subscription;

public class PersonToPersonCreatePayment extends FormActivity {
    public CurrencyWidget amountField;
    public SpinnerComponent<AccountSummary> fromAccountSpinner;
    public EditTextWidget memoField;
    public EditTextWidget payeeAccountNumberField;
    public EditTextWidget payeeAccountTypeField;
    public EditTextWidget payeeLastNameField;
    public SpinnerComponent<Payee> payeeSpinner;
    /**
     * Both subscriptions are kept so that setInitialLoad can unsubscribe the old listener before
     * it subscribes again; otherwise each reload would add a second logger.
     */
    private Subscription fromAccountSelectionSubscription;
    private Subscription payeeSelectionSubscription;

    @Override
    public void buildForm() {
        View root = findViewById(android.R.id.content);
        UiHelper.applyGlobalBackground(root);
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_p2p_screentitlecreatep2p_txt), false);

        // No spinner callback is given; selection changes are seen through getSelectionObservable
        // instead.
        this.fromAccountSpinner = addFromAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_p2p_fromaccountdisplay_txt), "from_acct", (SpinnerOptions.Callback) null);

        this.payeeAccountNumberField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccountnumber_txt), "payee_number", RowType.NUMBER_GENERIC);
        this.payeeAccountTypeField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccounttype_txt), "acct_type", RowType.BLANK);
        this.payeeLastNameField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeelastname_txt), "last_name", RowType.PAYEE);

        this.payeeSpinner = addToAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayee_txt), "payee", null);

        this.amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), "amount");
        // The amount field is bound to the from-account selection, so it must be created after the
        // spinner.
        UiHelper.observeAccountDetails(this.fromAccountSpinner.getSelectionObservable(), this.amountField);

        this.memoField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_optionalnotedisplay_txt), "memo", RowType.NOTE);
        // Validation is turned off so that an empty note does not block submission.
        this.memoField.setDoValidation(false);
    }

    @Override
    public void onCallStartedExtras(int responseCode, int requestId, Bundle extras) {
        super.onCallStartedExtras(responseCode, requestId, extras);
        // Only responseCode 5 is handled. requestId 200 carries the fee that the done button
        // requested, and 201 carries error text, which reuses the payeeFee variable only as a
        // holder.
        if (responseCode == 5) {
            String payeeFee;
            switch (requestId) {
                case 200:
                    payeeFee = extras.getString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE");
                    startSubmit(payeeFee);
                    return;
                case 201:
                    payeeFee = extras.getString("android.intent.extra.TEXT");
                    showErrorDialog(payeeFee, true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * payeeFee may be null when no fee was requested. The launch uses request code 1, which
     * onActivityResult matches.
     */
    public final void startSubmit(String payeeFee) {
        Intent intent = new Intent(this, PersonToPersonSubmitPayment.class);
        intent.putExtra("com.dortevik.extra.PAYER", this.fromAccountSpinner.getValue());
        String extraKey = "com.dortevik.extra.PAYEE_ACCOUNT_NUMBER";
        Serializable payeeExtra = null;
        // A manual field that setInitialLoad made GONE is sent as null, so the summary screen
        // skips its row.
        intent.putExtra(extraKey, this.payeeAccountNumberField.getVisibility2() == View.VISIBLE ? this.payeeAccountNumberField.getValue() : null);
        extraKey = "com.dortevik.extra.PAYEE_ACCOUNT_TYPE";
        String value = this.payeeAccountTypeField.getVisibility2() == View.VISIBLE ? this.payeeAccountTypeField.getValue() : null;
        intent.putExtra(extraKey, value);
        extraKey = "com.dortevik.extra.PAYEE_LAST_NAME";
        value = this.payeeLastNameField.getVisibility2() == View.VISIBLE ? this.payeeLastNameField.getValue() : null;
        intent.putExtra(extraKey, value);
        String payeeKey = "com.dortevik.extra.PAYEE";
        // A hidden spinner leaves payeeExtra null, which makes the summary build a payee from the
        // manual fields instead.
        if (!this.payeeSpinner.isHidden()) {
            payeeExtra = (Serializable) this.payeeSpinner.getValue();
        }
        intent.putExtra(payeeKey, payeeExtra);
        intent.putExtra("com.dortevik.extra.PAYEE_FEE", payeeFee);
        intent.putExtra("com.dortevik.extra.AMOUNT", this.amountField.getAmount());
        intent.putExtra("com.dortevik.extra.NICKNAME", this.memoField.getValue());
        startActivityForResult(intent, 1);
    }

    @Override
    public void setInitialLoad(boolean initialize) {
        Payee payee;
        // The initial payee and the visibility are applied only on the first load. The comparator,
        // the item lists and the subscriptions are reset on every call.
        if (initialize) {
            payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.INITIAL_PAYEE");
            if (payee != null) {
                this.payeeSpinner.setValue(payee);
            }
            // Key "1" shows only the spinner; any other key, for example "2", hides the spinner
            // and shows the three manual fields.
            this.payeeSpinner.setVisibility2(ResourceResolver.instance.resources.p2pOption.key.equals("1") ? View.VISIBLE : View.GONE);
            this.payeeLastNameField.setVisibility2(ResourceResolver.instance.resources.p2pOption.key.equals("1") ? View.GONE : View.VISIBLE);
            this.payeeAccountTypeField.setVisibility2(ResourceResolver.instance.resources.p2pOption.key.equals("1") ? View.GONE : View.VISIBLE);
            this.payeeAccountNumberField.setVisibility2(ResourceResolver.instance.resources.p2pOption.key.equals("1") ? View.GONE : View.VISIBLE);
        }
        this.payeeSpinner.comparator = new ItemComparator() {
            @Override
            public boolean isSameItem(Object payee, Object payee2) {
                // Two payees match only when both are non-null and their ids are equal, so a null
                // on either side never matches.
                return payee != null && payee2 != null && ((Payee) payee).id.equals(((Payee) payee2).id);
            }
        };
        // The from list holds only accounts that have the PERSON_TO_PERSON_FROM feature.
        List<AccountDetails2> fromAccounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_FROM);
        this.fromAccountSpinner.setItems(fromAccounts);
        this.fromAccountSpinner.applyEntryIcons(RowType.FROM_ACCOUNT);
        if (this.fromAccountSelectionSubscription != null) {
            this.fromAccountSelectionSubscription.unsubscribe();
        }
        this.fromAccountSelectionSubscription = this.fromAccountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object selection) {
                UiHelper.getLogSink().logEvent(1305);
            }
        });

        List<Payee> payeeSourceValue = App.sharedInstance.appConfig.limits.value;
        this.payeeSpinner.setItems(payeeSourceValue);
        this.payeeSpinner.applyEntryIcons(RowType.TO_ACCOUNT);
        if (this.payeeSelectionSubscription != null) {
            this.payeeSelectionSubscription.unsubscribe();
        }
        this.payeeSelectionSubscription = this.payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object selection) {
                UiHelper.getLogSink().logEvent(1420);
            }
        });
    }

    @Override
    public void bindDoneButton(MaterialButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.getLogSink().logEvent(1424);
                // The code proceeds only when scrollToFirstError returns true; otherwise the click
                // does nothing more.
                if (PersonToPersonCreatePayment.this.scrollToFirstError()) {
                    // The fee is skipped when no payee is selected or when the alias_p2pdisplayfee
                    // flag is false or unset. For example, with key "1", a payee chosen and the
                    // flag true, the fee request runs and the 200 callback calls startSubmit(fee).
                    if (PersonToPersonCreatePayment.this.payeeSpinner.getValue() == null || !ResourceResolver.instance.getBooleanOr(R.string.alias_p2pdisplayfee, false)) {
                        PersonToPersonCreatePayment.this.startSubmit(null);
                        return;
                    }
                    PersonToPersonFeeRequest personToPersonFeeRequest = new PersonToPersonFeeRequest(PersonToPersonCreatePayment.this.payeeSpinner.getValue());
                    PersonToPersonCreatePayment.this.callManager.executeCall(false, personToPersonFeeRequest, false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                // Only RESULT_OK (-1) from the confirm screen is forwarded, together with its
                // intent, and closes the form; any other result leaves the form open for edits.
                if (resultCode == -1) {
                    setResult(resultCode, intent);
                    finish();
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }
}
