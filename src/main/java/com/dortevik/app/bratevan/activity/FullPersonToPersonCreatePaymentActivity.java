package com.dortevik.app.bratevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.DialogHelper;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import app.core.data.model.p2p.ParsedEntry;
import app.core.data.model.p2p.Payee;
import app.core.data.model.p2p.PayeeList;
import app.core.data.model.p2p.RecipientType;
import app.ui.util.UiHelper;
import app.p2p.create.InsufficientFundsValidator;
import app.p2p.create.RecipientTypeListener;
import app.resources.ResourceResolver;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import io.form.widget.TextWidget;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Form for creating a person-to-person send (transactionType 0) or request (1). The entry is
 * handed to the submit screen with request code 1, and this screen finishes when that returns
 * RESULT_OK.
 */
public class FullPersonToPersonCreatePaymentActivity extends FormActivity {

    /** The origin Payee object if not a new payment. Can be user entered or selected. */
    public Payee payee;

    /** The Payee row if there is an Edit Text widget for a recipient. */
    public EditTextWidget payeeEntry;

    /** The Payee row if there is a Non Edit Text widget for a recipient. */
    public TextWidget<Payee> payeeNonEditEntry;

    /** The account spinner containing the possible source of funds. */
    public SpinnerComponent<AccountSummary> accountSpinner;

    /** The spinner containing the transfer method for the recipient if have new payee. */
    public SpinnerComponent<RecipientType> transferMethodSpinner;

    /** The email type for a new payee. */
    public EditTextWidget emailEntry;

    /** The email type for an existing payee. */
    public TextWidget emailNonEditEntry;

    /** The phone type for a new payee. */
    public EditTextWidget phoneEntry;

    /** The phone type for an existing payee. */
    public TextWidget phoneNonEditEntry;

    /** The entry for the amount of the p2p payment. */
    public CurrencyWidget amountEntry;

    /** The optional message to the recipient entry. */
    public EditTextWidget memoEntry;

    /** The optional secret phrase to authorize the payment. */
    public EditTextWidget secretPhraseEntry;

    /**
     * Read once in onCreateContent. submitPayment reads the same resource flag again instead of
     * this field, so the two must stay on the same alias.
     */
    public boolean securityQuestionEnabled;
    public EditTextWidget securityQuestionEntry;
    public EditTextWidget securityResponseEntry;

    /** The transaction type Send or Request. */
    public int transactionType;

    /*****************************************************************************
     * Activity Lifecycle Override Methods
     *****************************************************************************/

    @Override
    public void buildRows() {
        // Must run first: every findViewById and row that follows depends on this layout.
        setContentView(R.layout.activity_bratevan_create_payment);

        // grab the recipient from the intent
        payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");

        // the transaction type, default is send as 0 and
        // 1 means it is a request transaction
        transactionType = getIntent().getIntExtra("com.dortevik.extra.TRANSACTION_TYPE", 0);

        securityQuestionEnabled = ResourceResolver.instance
                .getBoolean2(R.string.alias_is_p2p_security_question_enabled);

        // getting the title based on the type
        int titleResource;
        // Only 0 and 1 are accepted. Any other extra value fails here before any row is built, so
        // later branches can treat every non-zero value as a request.
        switch (transactionType) {
            case 0:
                titleResource = R.string.alias_bratevan_screentitlecreatepayment_txt;
                break;
            case 1:
                titleResource = R.string.alias_bratevan_screentitlecreaterequest_txt;
                break;
            default:
                throw new AssertionError("missing case statement in enum switch");
        }

        // styling the content view
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

        // set the title of the view
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(titleResource), false);

        // entry rows
        rowContainer = findViewById(R.id.entry_rows);

        // get the the copy for the label for the account spinner and textual
        // widget for the payment based on if type is send or request
        int payeeTextLabelResource, payeeLabelResource, sourceLabelResource;
        if (transactionType == 0) {
            payeeTextLabelResource = R.string.alias_bratevan_createpaymentpayerlabel_txt;
            payeeLabelResource = R.string.alias_bratevan_createpaymentpayeelabel_txt;
        } else {
            payeeTextLabelResource = R.string.alias_bratevan_requestpaymenttolabel_txt;
            payeeLabelResource = R.string.alias_bratevan_requestpaymentfromlabel_txt;
        }

        // the editable and non editable text widgets got payee
        payeeEntry = addEditableRow(ResourceResolver.instance.getTextValue(payeeLabelResource), "external_account",
                RowType.PAYEE);
        // Both payee rows are always added. setInitialLoad hides the one that does not apply,
        // depending on whether a payee came with the intent.
        payeeNonEditEntry = addBlankRow(ResourceResolver.instance.getTextValue(payeeLabelResource),
                "external_account_non_edit");
        // payee error should be payee required
        payeeEntry.label = ResourceResolver.instance
                .getTextValue(R.string.alias_full_p2p_error_payee_required_txt);

        // the spinner containing the source of the payment
        accountSpinner = addSpinner(
                ResourceResolver.instance.getTextValue(payeeTextLabelResource),
                "user_account", null);

        // based on whether we are sending or requesting payment
        if (transactionType == 0) {
            sourceLabelResource = R.string.alias_bratevan_createpaymenttransfermethodlabel_txt;
        } else {
            sourceLabelResource = R.string.alias_bratevan_receivepaymenttransfermethodlabel_txt;
        }

        // the spinner for the transfer method
        transferMethodSpinner = addSequenceSpinner(ResourceResolver.instance.getTextValue(sourceLabelResource),
                "method",
                new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // Every transfer method selection is passed to RecipientTypeListener, which is given this
        // activity.
        transferMethodSpinner.getSelectionObservable().subscribe(new RecipientTypeListener(this));

        // get the correct accounts
        List<AccountDetails2> accounts;
        // A send draws from accounts with PERSON_TO_PERSON_FROM. A request lists accounts with
        // PERSON_TO_PERSON_TO.
        if (transactionType == 0) {
            accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_FROM);
        } else {
            accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_TO);
        }
        accountSpinner.setItems(accounts);
        // Every RecipientType value is offered, but getTransferRow handles only EMAIL and PHONE,
        // so any further enum value would throw there on submit.
        transferMethodSpinner.setItems(Arrays.asList(RecipientType.values()));

        // the transfer method is not required
        transferMethodSpinner.setNullable(true);

        // these rows are used when user are entering p2p transfer for a
        // recipient
        // email row
        initEmailRow();
        // email non edit
        emailNonEditEntry = addBlankRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentemaillabel_txt),
                "email_non_edit");

        // phone
        initPhoneRow();
        // phone non edit
        phoneNonEditEntry = addBlankRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentphonelabel_txt),
                "phone_non_edit");

        // the entry for the p2p payment amount
        amountEntry = addCurrencyRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentamountlabel_txt),
                "amount");
        // The amount row also checks funds, through a validator that is handed this activity.
        amountEntry.validators.add(new InsufficientFundsValidator(this));

        // bind new account info helper to the account spinner
        UiHelper.observeAccountDetails(accountSpinner.getSelectionObservable(), amountEntry);

        // the optional message for the recipient
        memoEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentmessagelabel_txt),
                "memo", RowType.NOTE);

        // checking to see if it is enabled
        if (!isQuestionEnabled()) {
            // Memo visibility follows the PayeeList questionEnabled flag. Validation is switched
            // off just below, so the memo is optional either way.
            memoEntry.setVisibility2(View.GONE);
        }
        // -- Optional
        memoEntry.setDoValidation(false);

        // the optional secret phrase
        secretPhraseEntry = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecretphraselabel_txt),
                "secret", RowType.BLANK);

        // Rows added from here on go into the security group, not the main list. The secret phrase
        // row must stay above this switch.
        rowContainer = findViewById(R.id.security_entry_rows);
        ViewGroup grpSecurity = findViewById(R.id.grp_security);
        securityQuestionEntry = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecurityquestionlabel_txt),
                "security_question", RowType.BLANK);
        // security question is required
        securityQuestionEntry.label = ResourceResolver.instance
                .getTextValue(R.string.alias_full_p2p_error_security_question_required_txt);

        securityResponseEntry = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecurityresponselabel_txt),
                "security_response", RowType.BLANK);
        // security response is required
        securityResponseEntry.label = ResourceResolver.instance
                .getTextValue(R.string.alias_full_p2p_error_security_response_required_txt);

        // When disabled, the whole group is hidden and both rows skip validation, so their
        // required-error text cannot block submission.
        if (securityQuestionEnabled) {
            TextView labelSecurity = grpSecurity.findViewById(R.id.txt_label_security);
            labelSecurity.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
            DialogHelper.applyColorStyle(ResourceResolver.instance,
                    R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, labelSecurity);
            labelSecurity.setText(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecuritylabel_txt));
        } else {
            grpSecurity.setVisibility(View.GONE);
            securityQuestionEntry.setDoValidation(false);
            securityResponseEntry.setDoValidation(false);
        }

    }

    /**
     * Initializes the row for the email address
     */
    public final void initEmailRow() {
        // email row
        emailEntry = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentemaillabel_txt),
                "email", RowType.BLANK);
        // Suggestions are turned off so the keyboard does not alter typed addresses.
        emailEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // the email error should be valid email required error message
        emailEntry.label =
                ResourceResolver.instance.getTextValue(R.string.alias_full_p2p_error_valid_email_required_txt);
    }

    /**
     * Initializes the row for the phone number
     */
    public final void initPhoneRow() {
        // phone
        phoneEntry = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentphonelabel_txt),
                "phone", RowType.BLANK);
        phoneEntry.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
        // format the number while it is typed
        PhoneNumberFormattingTextWatcher watcher = new PhoneNumberFormattingTextWatcher();
        // The watcher goes into the widget's list, and also onto the EditText directly, but only
        // when that view already exists.
        phoneEntry.textWatchers.add(watcher);
        EditText editText = phoneEntry.editText;
        if (editText != null) {
            editText.addTextChangedListener(watcher);
        }
        // phone error should be valid phone required
        phoneEntry.label =
                ResourceResolver.instance.getTextValue(R.string.alias_full_p2p_error_valid_phone_required_txt);
    }

    /**
     * Precondition: offers.value must already hold a PayeeList. Null data throws
     * NullPointerException and any other type throws ClassCastException, and every caller here
     * depends on this.
     */
    public final boolean isQuestionEnabled() {
        return App.sharedInstance.appConfig.offers.value.questionEnabled;
    }

    /**
     * Progress dialogs are dismissed for every call. Only method 1 is handled: 200 refreshes the
     * memo and secret phrase rows from the cache, 201 shows the text in EXTRA_TEXT, and any other
     * status is ignored.
     */
    @Override
    public void onCallStartedExtras(int method, int status, Bundle request) {
        super.onCallStartedExtras(method, status, request);

        // dismissing the progress dialog
        dismissProgressDialogs();

        if (method == 1) {
            if (status == 200) {
                // go through the checks to make sure the appropriate rows
                // aren't showing up
                if (isQuestionEnabled()) {
                    memoEntry.setVisibility2(View.VISIBLE);
                } else {
                    memoEntry.setVisibility2(View.GONE);
                }

                if (App.sharedInstance.appConfig.offers.value.secretPhraseEnabled) {
                    secretPhraseEntry.setVisibility2(View.VISIBLE);
                } else {
                    secretPhraseEntry.setVisibility2(View.GONE);
                }

            } else if (status == 201) {

                String errText = request.getString(Intent.EXTRA_TEXT);
                showErrorDialog(errText, true);
            }
        }

    }

    /*****************************************************************************
     * App Methods (Object)
     *****************************************************************************/

    @Override
    public void setInitialLoad(boolean initial) {
        // show or hide the row
        if (!App.sharedInstance.appConfig.offers.value.secretPhraseEnabled) {
            // This only hides the row. Only the method 1 success handler can make it visible
            // again.
            secretPhraseEntry.setVisibility2(View.GONE);
        }

        // the default amount for the entry
        BigDecimal newAmount = BigDecimal.ZERO;

        // based on the transaction type the parsed entry direction should be
        // send or receive
        ParsedEntry.Direction direction;
        if (transactionType == 0) {
            direction = ParsedEntry.Direction.SEND;
        } else {
            direction = ParsedEntry.Direction.RECEIVE;
        }

        // the payee passed in with the intent
        Payee newPayee = payee;

        // Only the initial load resets fields, so later loads keep what the user entered.
        if (initial) {
            // are we using the question
            boolean questionEnabled = isQuestionEnabled();
            // are we using the security question
            boolean useSecurityQuestion = securityQuestionEnabled;

            // clearing the selected account
            accountSpinner.setValue(null);
            // if we have a payee it is an existing one
            if (newPayee != null) {
                // hide if payee is there
                payeeEntry.setVisibility2(View.GONE);
                // set the value of the contact in the text widget
                DialogHelper.applyColorStyle(ResourceResolver.instance,
                        R.string.alias_io_form_non_editable_color_col, payeeNonEditEntry);
                // An existing payee is shown read-only, and the Payee itself is stored as the row
                // payload, which submitPayment checks to pick the name source.
                payeeNonEditEntry.setText(newPayee.name);
                // add the payee to payload
                payeeNonEditEntry.getArguments().putSerializable("payload", newPayee);

                // show the transfer method for the payee
                transferMethodSpinner.setValue(newPayee.type);

                // based on the recipient type show the right one
                int emailVisibility;
                int phoneVisibility;
                // Only EMAIL and PHONE are valid. Any other type throws AssertionError, and a null
                // type throws NullPointerException on the switch.
                switch (newPayee.type) {
                    case EMAIL:
                        // show email and not the phone
                        emailVisibility = View.VISIBLE;
                        phoneVisibility = View.GONE;
                        break;
                    case PHONE:
                        // show phone and not the email
                        emailVisibility = View.GONE;
                        phoneVisibility = View.VISIBLE;
                        break;

                    default:
                        throw new AssertionError("missing case in enum switch");
                }

                // email row
                // hide the editable row
                emailEntry.setVisibility2(View.GONE);
                // set the value of the contact in the text widget
                DialogHelper.applyColorStyle(ResourceResolver.instance,
                        R.string.alias_io_form_non_editable_color_col, emailNonEditEntry);
                // Both read-only rows get the same contact; only the visibility set below decides
                // which one shows.
                emailNonEditEntry.setText(newPayee.contact);

                // show the correct one
                emailNonEditEntry.setVisibility2(emailVisibility);

                // phone row
                // hide the editable row
                phoneEntry.setVisibility2(View.GONE);
                // set the value of the contact in the text widget
                DialogHelper.applyColorStyle(ResourceResolver.instance,
                        R.string.alias_io_form_non_editable_color_col, phoneNonEditEntry);
                phoneNonEditEntry.setText(newPayee.contact);
                // show the correct one
                phoneNonEditEntry.setVisibility2(phoneVisibility);

                // == set the values of the other fields
                // setting the edit text on the correct top row
                EditTextWidget row = getTransferRow(newPayee.type);
                // The hidden editable row still gets the contact, because submitPayment reads the
                // contact from getTransferRow and never from the read-only rows.
                row.setText(newPayee.contact);

            } else {
                // Hiding the non-edit text widget for the recipient.
                payeeNonEditEntry.setVisibility2(View.GONE);
                // hide the non-edit text widget for the email
                emailNonEditEntry.setVisibility2(View.GONE);
                // hide the non-edit text widget for the phone
                phoneNonEditEntry.setVisibility2(View.GONE);
            }

            // Each initial load starts the amount at zero.
            amountEntry.setAmount(newAmount);

            // Cleared under the same flag that makes submitPayment read the memo.
            if (questionEnabled) {
                memoEntry.setText(null);
            }

            // if we are using security question we can clear them
            if (useSecurityQuestion) {
                securityQuestionEntry.setText(null);
                securityResponseEntry.setText(null);
            }
        }
    }


    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.grp_done_button);
    }

    /**
     * Gets the appropriate recipient text entry based on the {@link RecipientType}
     *
     * @param type The type of the contact address.
     * @return Either the email or phone edit text entry.
     */
    public final EditTextWidget getTransferRow(RecipientType type) {
        switch (type) {
            case EMAIL:
                return emailEntry;
            case PHONE:
                return phoneEntry;

            default:
                // this case will never be reached
                throw new AssertionError("missing case in enum switch");
        }
    }


    @Override
    public void bindDoneButton(MaterialButton button) {
        // Submission goes ahead only when scrollToFirstError returns true.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // log the button tap
                UiHelper.getLogSink().logEvent(1817);
                // scrolling to the first error or move onto the payment
                if (scrollToFirstError()) {
                    submitPayment(FullPersonToPersonCreatePaymentActivity.this);
                }
            }
        });
    }

    /**
     * Request code 1 matches startActivityForResult in submitPayment. On OK, the submit screen's
     * data is passed straight to this screen's caller before finishing, and super is still called
     * for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the request code is 1 and the resultCode is ok, then finish the activity
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submit the payment to move to the final page of the view.
     *
     * @param activity The instance of the activity to move to the submit payment page.
     */
    public static void submitPayment(FullPersonToPersonCreatePaymentActivity activity) {
        // creating a new parsed entry
        ParsedEntry entry = new ParsedEntry();
        // the entries that can be put in if no matter we are sending
        // or requesting
        entry.amount = activity.amountEntry.getAmount();

        // the account from the account spinner
        entry.account = activity.accountSpinner.getValue();

        // based on the transaction type the parsed entry direction should be
        // send or receive
        ParsedEntry.Direction direction;
        // Any non-zero type maps to RECEIVE. The switch further down still rejects values other
        // than 0 and 1, but only after the entry has been filled.
        if (activity.transactionType == 0) {
            direction = ParsedEntry.Direction.SEND;
        } else {
            direction = ParsedEntry.Direction.RECEIVE;
        }
        entry.direction = direction;

        // the transfer method either phone or email
        entry.transferMethod = activity.transferMethodSpinner.getValue();

        // build the payee for payment
        // if the payee is missing the object then we take take
        // the value from the payee text entry and then pick the correct
        // row to pull from for the contact information
        entry.payee = activity.payeeNonEditEntry.getPayload() == null
                ? new Payee(null, activity.payeeEntry.getTypedValue(),
                activity.getTransferRow(activity.transferMethodSpinner.getValue()).getTypedValue(),
                activity.transferMethodSpinner.getValue())
                : new Payee(null, activity.payeeNonEditEntry.getPayload().name,
                activity.getTransferRow(activity.transferMethodSpinner.getValue()).getTypedValue(),
                activity.transferMethodSpinner.getValue());

        // if the question is enabled we take the value of the memo entry
        if (activity.isQuestionEnabled()) {
            // When the question flag is off, the memo is left unset even if text was entered.
            entry.memo = activity.memoEntry.getTypedValue();
        }

        // check if the secret phrase is enabled
        if (entry.secretPhraseEnabled = App.sharedInstance.appConfig.offers.value.secretPhraseEnabled) {
            // The assignment stores the flag on the entry and also guards the read. The submit
            // screen shows the secret phrase row only when this flag is set.
            entry.secretPhrase = activity.secretPhraseEntry.getTypedValue();
        }

        // The resource is read again here instead of using securityQuestionEnabled, so both must
        // point to the same alias.
        if (entry.securityQuestionEnabled = ResourceResolver.instance
                .getBoolean2(R.string.alias_is_p2p_security_question_enabled)) {
            entry.securityQuestion = activity.securityQuestionEntry.getTypedValue();
            entry.securityResponse = activity.securityResponseEntry.getTypedValue();
        }

        // only send or request transactions are valid
        switch (activity.transactionType) {
            case 0:
            case 1:
                break;

            default:
                throw new IllegalStateException("unknown transaction type: " + activity.transactionType);
        }

        // go to the submit payment activity
        Intent i = new Intent(activity, FullPersonToPersonSubmitPaymentActivity.class);
        // This key must match the one read by getPayment in the submit screen.
        i.putExtra("com.dortevik.intent.extra.payment", entry);
        // Request code 1 is the value onActivityResult checks for.
        activity.startActivityForResult(i, 1);

    }
}
