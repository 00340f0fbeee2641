/*
 * Builds the send-money form for a person-to-person payment, in create or edit mode as read from
 * intent extras in readArguments. buildRows adds the rows and starts refresh requests for stale
 * shared data. onCallStartedExtras reacts to finished requests by refilling spinners or showing
 * errors. setInitialLoad fills in values and attaches the from-account listener that drives
 * showAccountDetails. A placeholder entry at the top of the payee spinner opens the create payee
 * screen, and the payee that screen returns replaces the spinner's list. Done builds a
 * ScheduledPayment and opens the submit screen, whose results onActivityResult passes on.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.DialogHelper;
import app.requests.AccountListRequest;
import app.requests.PayeesRequest;
import app.resources.ResourceResolver;
import app.transfer.persontoperson.validation.EndDateValidator;
import app.transfer.persontoperson.validation.PaymentIdConverter;
import app.transfer.persontoperson.validation.TransferAmountValidator;
import app.core.data.model.BillPayState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.account.AccountWithFeatures;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.bank.client.model.identity.AccountId;
import app.payments.model.Account;
import app.payments.model.Payee;
import app.payments.model.PaymentsState;
import app.payments.model.ScheduledPayment;
import e.f.f.j.billpay.Frequency;
import app.ui.util.UiHelper;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import app.schedule.recurrence.RecurrenceEntryFragment;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.core.widgets.form.validation.DateFieldValidator;
import io.form.widget.TextWidget;
import app.core.ioform.common.SpinnerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * This activity handles the creation of internal person to person payments.
 */

public class InternalPersonToPersonCreatePayment extends FormActivity {

    /**
     * Indicates whether this is screen for editing an existing operation.
     */
    public boolean editMode = false;

    /**
     * Spinner for selecting which account we are transferring funds from
     */
    public SpinnerComponent<AccountSummary> fromAccountSpinner;

    /**
     * Defines the scheduled payment to edit.
     */
    public ScheduledPayment editedPayment;

    /**
     * Amount entry field
     */
    public CurrencyWidget amountField;

    /**
     * Date entry field.
     */
    public DateComponent dateComponent;

    /**
     * Note entry field
     */
    public EditTextWidget memoField;

    /**
     * Recurrence entry field
     */
    public RecurrenceEntryFragment recurrenceField;

    /**
     * Resource resolver used to access configured data.
     */
    public ResourceResolver resolver;

    /**
     * Label identifying that payment is one_time in edit mode
     */
    public TextWidget<Serializable> frequencyRow;

    /**
     * Initial payee object
     */
    public Payee initialPayee;

    /**
     * Label that shows the payee
     */
    public TextWidget<Serializable> toAccountRow;

    /**
     * Label that shows the from account
     */
    public TextWidget<AccountSummary> fromAccountRow;

    /**
     * Spinner used to select payees
     */
    public SpinnerComponent<Payee> payeeSpinner;

    /**
     * Set once a payee comes back from the create payee screen; after that the submit screen is
     * started under request 32 instead of 8.
     */
    public boolean payeeCreated = false;

    /**
     * Indicates whether this is the first time the payees spinner is being populated.
     */
    public boolean firstSelection = true;

    /** The from-account selection listener, attached by the first setInitialLoad of this screen. */
    private rx.Subscription accountSelection;

    /**
     * Shorthand for the same payments state used directly as App.sharedInstance.appConfig.journal.
     */
    public static PaymentsState paymentsState() {
        // Every caller gets the same shared object, so payees and accounts refreshed by requests
        // are seen here without copying.
        return App.sharedInstance.appConfig.journal;
    }

    /**
     * Build an intent for this activity with a payee already selected.
     *
     * @param payee to be selected initially.
     * @return intent to pass to startActivity.
     */
    public static Intent newIntent(Payee payee) {
        // Uses the application context, so the intent can be built without an activity;
        // readArguments reads the payee back under the same key.
        return new Intent(App.sharedInstance.getApplicationContext(), InternalPersonToPersonCreatePayment.class)
                .putExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE", (Parcelable) payee);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildRows() {
        // Must run first, because the mode flag, edited payment and initial payee it reads decide
        // which rows are built below.
        readArguments(null);
        //Apply the background
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        //Retrieve resolver resource
        resolver = ResourceResolver.instance;
        //Bind field to show the payee that user is sending money to.
        if (editMode) {
            // Edit mode shows payee and from account as read-only labels; setInitialLoad fills
            // their text later.
            toAccountRow = addBlankRow(
                    Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_label_payee_txt)),
                    "to_acct");
            DialogHelper.setNonEditableColor(resolver, R.string.alias_io_form_non_editable_color_col, toAccountRow);
            //Bind field that shows the from account of the edited payment
            fromAccountRow = addBlankRow(
                    Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_from_account_display_txt)),
                    "from_acct");
            DialogHelper.setNonEditableColor(resolver, R.string.alias_io_form_non_editable_color_col, fromAccountRow);
        } else {
            //Bind to payee spinner
            payeeSpinner = addSequenceSpinner(
                    Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_label_select_payee_txt)),
                    "to_account_entry", new NamedSpinnerItem(), RowType.TO_ACCOUNT);
            // Filled from the payees currently in shared state; it is refilled after a refresh
            // finishes and after the create payee screen returns result 14.
            populatePayeeSpinner(App.sharedInstance.appConfig.journal);

            // With a preselected payee the spinner row still exists but a read-only payee label is
            // added as well; applySelectedPayee later hides the spinner.
            if (initialPayee != null) {
                toAccountRow = addBlankRow(
                        Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_label_payee_txt)),
                        "to_acct");
                DialogHelper.setNonEditableColor(resolver, R.string.alias_io_form_non_editable_color_col, toAccountRow);
            } else {
                // The first emission is the initial selection and is skipped, and so is a selection
                // that repeats the row shown (as the spinner reports it on layout and when set back
                // to it below). Picking the entry whose name matches the create-payee text opens the
                // create payee screen under request 9.
                payeeSpinner.getSelectionObservable().distinctUntilChanged().subscribe(payee -> {
                    // Matching is by text: AddNewPayeeOption.getName returns this same
                    // create-payee string, so only that placeholder opens the screen, and
                    // getItem(0) is that placeholder because populatePayeeSpinner always inserts
                    // it first.
                    if (!firstSelection && payee != null &&
                            payee.getName().equals(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_createpayee_txt))) {
                        Intent createPayeeIntent = new Intent(InternalPersonToPersonCreatePayment.this, InternalPersonToPersonCreatePayee.class);
                        createPayeeIntent.putExtra("com.dortevik.extra.CREATE_PAYMENT_ACTION_ADD_NEW_PAYEE", true);
                        startActivityForResult(createPayeeIntent, 9);
                        payeeSpinner.setValue(payeeSpinner.getItem(0));
                    }
                    firstSelection = false;
                });
                payeeSpinner.comparator = new PaymentIdConverter(this);
            }
            //Bind to from account spinner
            fromAccountSpinner = addSpinner(
                    Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_from_account_display_txt)),
                    "from_account_entry", (SpinnerOptions.ButtonStyle) null);
        }
        //Bind field to get payment amount
        amountField = addCurrencyRow(
                Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_amount_label_txt)),
                "amount_display");
        TransferAmountValidator transferAmountValidator = new TransferAmountValidator(this);
        amountField.validators.add(transferAmountValidator);

        //Bind to date picker
        dateComponent = addDateRow(
                Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_date_label_txt)),
                "start_date");
        // Each tap logs the event and then takes the calendar bounds from the shared calendar
        // state when it is not stale, or uses the defaults otherwise.
        dateComponent.clickListeners.add(view -> {
            UiHelper.getLogSink().logEvent(1170);

            CalendarArgs calendarArgs = new CalendarArgs();
            BillPayState calendarState = App.sharedInstance.appConfig.tariffs;
            if (!calendarState.stale) {
                CalendarData data = (CalendarData) calendarState.value;
                calendarArgs.minDate = data.minDate;
                calendarArgs.maxDate = data.maxDate;
            } else {
                calendarArgs.useDefaults();
            }

            // The picker opens on the field's current date if there is one, else on the calendar
            // state's default date when that state is fresh; if neither applies, no date is set on
            // the args.
            Date defaultDate = null;
            if (dateComponent.getValue() != null) {
                defaultDate = dateComponent.getValue();
                calendarArgs.setDate(defaultDate);
            } else {
                BillPayState defaultState = App.sharedInstance.appConfig.tariffs;
                if (!defaultState.stale) {
                    defaultDate = ((CalendarData) defaultState.value).defaultDate;
                    calendarArgs.setDate(defaultDate);
                }
            }

            // A picked date also becomes the recurrence minimum end date, so the end-date bound
            // follows the start date.
            DeliveryCalendarDialog.DateSelectedListener listener = date -> {
                dateComponent.setDate(date);
                if (recurrenceField != null) {
                    recurrenceField.updateMinEndDate(date);
                }
            };

            dateComponent.showDatePicker(calendarArgs, listener);
        });
        // Edit mode starts from the edited payment's next date, which needs editedPayment to be
        // present; create mode starts from today.
        dateComponent.setDate(editMode ? editedPayment.getNextDate() : new Date());
        dateComponent.validators.add(new EndDateValidator(this));

        //Bind to recurrence selector
        recurrenceField = addSimpleRow("recurrence");

        //Adds a payment frequency label to the screen
        frequencyRow = addFieldRow(Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_label_payment_frequency_txt)),
                "onetime payment", RowType.RECURRENCE);

        //default values which will be changed later when we have accounts available
        recurrenceField.updateMinEndDate(editMode ? editedPayment.getNextDate() : new Date());
        recurrenceField.autoSelectSingleOption = false;
        DateFieldValidator dateFieldValidator = new DateFieldValidator(dateComponent);
        // The recurrence row is validated against the date row.
        recurrenceField.validators.add(dateFieldValidator);

        //Bind to memo field
        memoField = addEditableRow(Objects.requireNonNull(resolver.getTextValue(R.string.alias_internal_person_to_person_optional_note_display_txt)),
                "memo_entry", RowType.NOTE);
        //Indicate that there is no validation on this field
        memoField.setDoValidation(false);
        // The counter maximum and the length limit are both 30, so the visible counter matches the
        // hard limit.
        memoField.setCounterEnabled(true);
        memoField.setCounterMax(30);
        memoField.setMaxLength(30);

        if (editMode) {
            //Create confirmation entry field for editing a payment
            TextWidget confirmRow = addBlankRow(
                    Objects.requireNonNull(
                            resolver.getTextValue(R.string.alias_internal_person_to_person_reference_number_display_txt)),
                    "confirmation_number");
            DialogHelper.setNonEditableColor(resolver, R.string.alias_io_form_non_editable_color_col, confirmRow);
            // The reference row shows the edited payment's memo, while the editable note row holds
            // its description.
            confirmRow.setText(editedPayment.getMemo());
        }

        if (editMode) {
            UiHelper.setupActionBar(this, resolver.getTextValue(R.string.alias_dashboard_screentitleedit_internal_person_to_person_txt), false);
        } else {
            // Only create mode loads the from-account spinner here; edit mode shows the account as
            // a label.
            UiHelper.setupActionBar(this, resolver.getTextValue(R.string.alias_internal_person_to_person_send_money_txt), false);
            //Load all from accounts
            loadFromAccounts();
        }
    }

    /**
     * Constructs a scheduled payment object using the view input's values
     *
     * @return a scheduled payment object constructed
     */
    public final ScheduledPayment buildPayment() {
        // Edit mode keeps account, id, payee and memo from the edited payment and takes only
        // amount, date, recurrence and description from the form; create mode takes account and
        // payee from the spinners, preferring the preselected payee.
        ScheduledPayment.ScheduledPaymentImpl payment = new ScheduledPayment.ScheduledPaymentImpl();
        if (editMode) {
            payment.bankAccount = editedPayment.getBankAccount();
            payment.amount = amountField.getTypedValue();
            payment.nextDate = dateComponent.getValue();
            payment.statusInfo = recurrenceField.getValue();
            payment.description = memoField.getTypedValue();
            payment.id = editedPayment.getId();
            payment.payee = editedPayment.getPayee();
            payment.memo = editedPayment.getMemo();
        } else {
            payment.bankAccount = fromAccountSpinner.getValue();
            payment.payee = (initialPayee == null) ? payeeSpinner.getValue() : initialPayee;
            payment.amount = amountField.getTypedValue();
            payment.nextDate = dateComponent.getValue();
            payment.statusInfo = recurrenceField.getValue();
            payment.description = memoField.getTypedValue();
        }
        return payment;
    }

    /**
     * Loads the from accounts
     */
    public void loadFromAccounts() {
        // Takes every account with the internal person-to-person feature from app config and turns
        // on validation for the row.
        List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON);
        fromAccountSpinner.setItems(accounts);
        fromAccountSpinner.setDoValidation(true);
    }

    /***
     * Updates the frequency and termination options based on the selected account.
     *
     * @param account selected account.
     */
    public void showAccountDetails(AccountWithFeatures account) {
        // In edit mode a one-time payment shows its frequency label read-only and hides the
        // recurrence row. A recurring payment gets only the account's repeating frequencies, e.g.
        // limits [one-time, A, B] leave [A, B], and its saved recurrence is then restored.
        if (editMode) {
            if (editedPayment.getStatusInfo().frequency.oneTime) {
                DialogHelper.setNonEditableColor(resolver, R.string.alias_io_form_non_editable_color_col, frequencyRow);
                frequencyRow.setText(editedPayment.getStatusInfo().frequency.label);
                recurrenceField.setRowVisibility(View.GONE);
            } else {
                recurrenceField.updateMinEndDate(editedPayment.getNextDate());
                List<Frequency> recurringFrequencies = new ArrayList<>();
                for (Frequency frequency : account.getLimits()) {
                    if (!frequency.oneTime) {
                        recurringFrequencies.add(frequency);
                    }
                }
                recurrenceField.frequencySpinner.setItems(recurringFrequencies);
                recurrenceField.terminationTypeSpinner.setItems(account.getRewardLevels());
                recurrenceField.setValue(editedPayment.getStatusInfo());
                //Hide one-time payment frequency row
                frequencyRow.setVisibility2(View.GONE);
            }
        } else {
            //Hide one-time payment frequency row
            frequencyRow.setVisibility2(View.GONE);
            // Create mode offers every frequency the account lists, one-time included, and bases
            // the minimum end date on the current start date.
            recurrenceField.updateMinEndDate(dateComponent.getValue());
            recurrenceField.frequencySpinner.setItems(account.getLimits());
            recurrenceField.terminationTypeSpinner.setItems(account.getRewardLevels());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 8 is the submit screen when no payee was created here: results 16, 7 and 33 are
        // passed on with the same code and close this screen, while any other result returns and
        // leaves it open.
        switch (requestCode) {
            case 8:
                switch (resultCode) {
                    case 16:
                        setResult(16, data);
                        break;
                    case 7:
                        setResult(7, data);
                        break;
                    case 33:
                        setResult(33, data);
                        break;
                    default:
                        return;
                }
                finish();
                break;
            case 9:
                switch (resultCode) {
                    // Result 28 carries the payee built by the create payee screen. The spinner
                    // gets a one-item list holding only that payee, so the placeholder and saved
                    // payees are no longer offered, and validation is turned off for it.
                    case 28:
                        ArrayList<Payee> newPayeeList = new ArrayList<>();
                        Payee payee = data.getParcelableExtra("EXTRACTED_PAYEE_DATA");
                        payeeCreated = true;
                        newPayeeList.add(0, payee);
                        payeeSpinner.selectFirst();
                        payeeSpinner.setItems(newPayeeList);
                        payeeSpinner.setValue(payeeSpinner.getItem(0));
                        payeeSpinner.setDoValidation(false);
                        // A payee whose save switch was off comes back disabled, and an info text
                        // is shown under the spinner.
                        if (!payee.isEnabled()) {
                            payeeSpinner.setInfoText(resolver.getTextValue(R.string.alias_internal_person_to_person_payee_will_not_be_saved_txt));
                        }
                        break;
                    case 14:
                        // Result 14 shows the returned message and rebuilds the payee list from
                        // shared state.
                        showMessageSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                        populatePayeeSpinner(paymentsState());
                        break;
                }
                // Every result of request 9, handled or not, also reaches the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 32:
                // Request 32 is the submit screen after a payee was created; only result 16 is
                // passed on, and it is sent as 32, not 16.
                if (resultCode == 16) {
                    setResult(32, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restores form values from the payment saved in onSaveInstanceState; the key must be
        // present or requireNonNull throws.
        ScheduledPayment payment = Objects.requireNonNull(state.getParcelable("com.dortevik.intent.extra.PAYMENT"));
        if (!editMode) {
            // The from account is restored only in create mode, since edit mode shows it as a
            // label.
            fromAccountSpinner.setValue(payment.getBankAccount());
        }

        // applySelectedPayee acts only when a payee was preselected, so a restored spinner choice
        // is not reapplied through it.
        applySelectedPayee(payment.getPayee());
        amountField.setAmount(payment.getAmount());
        memoField.setText(payment.getDescription());
    }

    /**
     * Reads the edit mode, the edited payment and the preselected payee from the intent.
     */
    public void readArguments(Bundle state) {
        //Bind to calling intent bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras keep the defaults: create mode, no edited payment and no initial
            // payee.
            editMode = bundle.getBoolean("com.dortevik.extra.IS_THIS_AN_EDIT");
            editedPayment = bundle.getParcelable("com.dortevik.extra.PAYMENT_FOR_EDIT");
            initialPayee = getIntent().getParcelableExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE");
        }
        // Requests start only when the shared data is marked stale, so fresh cached data is used
        // as it is.
        if (App.sharedInstance.appConfig.entries.stale) {
            callManager.executeCall(false, new AccountListRequest(), false);
        }
        if (paymentsState().payees.stale) {
            callManager.executeCall(false, new PayeesRequest(), false);
        }
    }

    /**
     * Continues to the submit screen once the login for the payment action has finished.
     */
    @Override
    public void onRequestDataReceived(Bundle data) {
        // Only login action 10 continues; it opens the submit screen with the same payment and
        // request choice as the done button.
        if (data.getInt("com.dortevik.extra.LOGIN_ACTION_ID") == 10) {
            startActivityForResult(InternalPersonToPersonSubmitPayment.createIntent(buildPayment(), editMode),
                    (payeeCreated) ? 32 : 8);
        }
    }

    /**
     * Placeholder payee entry that opens the create payee screen when selected.
     */
    @SuppressLint("ParcelCreator")
    public class AddNewPayeeOption implements Payee {

        @Override
        public String getName() {
            // Returns the same create-payee text that the payee spinner listener compares against;
            // every other getter returns null or false, and parceling writes nothing.
            return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_createpayee_txt);
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public String getLastName() {
            return null;
        }

        @Override
        public Account getAccount() {
            return null;
        }

        @Override
        public String getFirstName() {
            return null;
        }

        @Override
        public String getNickname() {
            return null;
        }

        @Override
        public void setId(AccountId accountId) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public String getAccountNumber() {
            return null;
        }

        @Override
        public AccountId getId() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    /**
     * Fills the payee spinner with the configured payees.
     *
     * @param state payments state
     */
    public final void populatePayeeSpinner(PaymentsState state) {
        // Copies the shared payee list so that inserting the placeholder at index 0 leaves the
        // shared list unchanged; the placeholder is always the first entry.
        List<Payee> payeeItems = new ArrayList<>((List<Payee>) state.payees.value);
        //Add create new payee option
        payeeItems.add(0, new AddNewPayeeOption());
        payeeSpinner.setItems(payeeItems);
        payeeSpinner.setDoValidation(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(int requestId, int state, Bundle data) {
        super.onCallStartedExtras(requestId, state, data);
        switch (requestId) {
            case 25:
                switch (state) {
                    case 200:
                        // When request 25 succeeds, this screen closes with result 7 and the
                        // call's data; when it fails, the error text is shown.
                        setResult(7, new Intent().putExtras(data));
                        finish();
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            case 22:
                switch (state) {
                    case 200:
                        // When request 22 succeeds, payees are refilled only in create mode, since
                        // edit mode has no spinner, and the account type group is hidden when
                        // shared accounts are empty.
                        if (!editMode) {
                            populatePayeeSpinner(paymentsState());
                        }
                        if (paymentsState().getAccounts().isEmpty()) {
                            findViewById(R.id.grp_account_type).setVisibility(View.GONE);
                        } else {
                            if (paymentsState().getAccounts().size() == 0) {
                                findViewById(R.id.grp_account_type).setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            case 7601:
                switch (state) {
                    case 200:
                        // When request 7601 succeeds, from accounts are reloaded in create mode.
                        if (!editMode) {
                            loadFromAccounts();
                        }
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitialLoad(boolean firstLoad) {
        //When screen is loaded set all spinner adapters to set their values
        if (editMode) {
            //show fields for editing
            AccountSummary account = editedPayment.getBankAccount();
            // Edit mode fills the read-only labels, amount and memo from the edited payment; a
            // null or empty description becomes an empty memo.
            toAccountRow.setEntryType(RowType.TO_ACCOUNT);
            toAccountRow.setText(editedPayment.getPayee().getDisplayName());
            fromAccountRow.setEntryType(RowType.FROM_ACCOUNT);
            fromAccountRow.setText(editedPayment.getBankAccount().getName());
            amountField.setAmount(editedPayment.getAmount());
            memoField.setText(TextUtils.isEmpty(editedPayment.getDescription()) ? "" :
                    Objects.requireNonNull(editedPayment.getDescription()).toString());

            // Recurrence options are shown only when the recurrence fragment has a view and the
            // payment has an account, which is cast to AccountWithFeatures.
            if (recurrenceField.getView() != null && account != null) {
                recurrenceField.setRowVisibility(View.VISIBLE);
                showAccountDetails((AccountWithFeatures) account);
            }
        } else {
            if (firstLoad && initialPayee != null) {
                applySelectedPayee(initialPayee);
            }

            // The account list is reloaded on each call, and when it is not empty the first
            // account is selected.
            List<AccountDetails2> unfilteredAccounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON);

            fromAccountSpinner.setItems(unfilteredAccounts);
            if (!unfilteredAccounts.isEmpty()) {
                ((SpinnerComponent) fromAccountSpinner).setValue(unfilteredAccounts.get(0));
            }
            // Two accounts count as the same when their account numbers are equal; a null on
            // either side never matches.
            fromAccountSpinner.comparator = (accountSummary, accountSummary2) -> {
                if (accountSummary != null && accountSummary2 != null) {
                    return accountSummary.getAccountNumber().equals(accountSummary2.getAccountNumber());
                }
                return false;
            };

            // Every selection logs the event and refills frequency and termination options from
            // the chosen account. The listener is attached once for each screen.
            if (accountSelection == null) {
                accountSelection = fromAccountSpinner.getSelectionObservable().subscribe(account -> {
                    UiHelper.getLogSink().logEvent(1173);

                    if (recurrenceField.getView() != null && account != null) {
                        recurrenceField.setRowVisibility(View.VISIBLE);
                        showAccountDetails((AccountWithFeatures) account);
                    }
                });
            }
        }
    }

    /***
     * Shows the preselected payee as a label and hides the payee spinner.
     *
     * @param payee to be set.
     */
    public final void applySelectedPayee(Payee payee) {
        // toAccountRow exists in this case, since buildRows adds it whenever create mode has a
        // preselected payee.
        if (!editMode && initialPayee != null) {
            toAccountRow.setText(payee.getDisplayName());
            payeeSpinner.setRowVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canShowDelete(MaterialButton deleteButton) {
        // Delete closes the screen with result 33 without starting any request.
        deleteButton.setOnClickListener(view -> {
            setResult(33);
            finish();
        });
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener((doneButtonView) -> {
            if (scrollToFirstError()) {
                // When scrollToFirstError reports a valid form, the submit screen opens; request
                // 32, used once a payee was created here, sends its results to the 32 branch of
                // onActivityResult.
                startActivityForResult(InternalPersonToPersonSubmitPayment.createIntent(buildPayment(), editMode),
                        (payeeCreated) ? 32 : 8);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves a full payment built from the current fields; onRestoreInstanceState reads it back
        // under the same key.
        state.putParcelable("com.dortevik.intent.extra.PAYMENT", buildPayment());
    }

    /** Shows a validation message of the form (EndDateValidator). */
    public void displayError(String message) {
        showErrorMessage(message);
    }
}
