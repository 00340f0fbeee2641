/*
 * Builds the create-or-edit screen for a scheduled loan transfer, where each field is either
 * read-only text or an editable widget depending on a per-field option. The form state and its
 * subjects live in a LoanFormDataFragment that is looked up by tag. onAfterCreate finds or adds
 * that fragment and seeds its state from a loan passed in the intent. populateRows builds the
 * rows, and setInitialLoad then wires spinner selections into the fragment's subjects, reapplies
 * visibility and recurrence choices whenever the options change, and prefills fields when editing.
 * The done button copies field values into a ScheduledBill and opens LoansSubmitActivity, and an
 * OK result from that screen is passed back before this one finishes.
 */
package com.dortevik.app.loans.activity;

import android.content.Intent;
import e.f.f.j.account.AccountFeature;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountDetails2;
import app.core.data.model.calendar.CalendarArgs;
import app.data.feature.FeatureGroup;
import app.loans.model.AccountEntry;
import app.loans.model.PaymentMethod;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.core.screens.loans.form.LoanFormDataFragment;
import app.core.screens.loans.form.LoanFormOption;
import app.core.screens.loans.form.LoanFormState;
import app.core.screens.loans.listeners.AmountChangeListener;
import app.core.screens.loans.listeners.FromAccountChangeListener;
import app.core.screens.loans.listeners.MemoChangeListener;
import app.core.screens.loans.listeners.SendDateChangeListener;
import app.core.screens.loans.listeners.TransferTypeChangeListener;
import app.core.util.compare.ItemComparator;
import app.core.util.format.MoneyParser;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import app.calronex.spinner.NamedSpinnerItem;
import io.form.widget.TextWidget;
import app.core.widgets.form.validation.DateFieldValidator;

import com.trello.rxlifecycle.android.ActivityEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The public row fields are assigned in populateRows and hold either a read-only TextWidget or an
 * editable widget, so later code checks their runtime type before casting.
 */
public class LoansCreateActivity extends FormActivity {

    /**
     * Holds a TextWidget when the from-account option is not editable, otherwise a
     * SpinnerComponent; only the spinner form gets a selection subscription in setInitialLoad.
     */
    public FormRow<AccountEntry, ?> fromAccountField;
    public FormRow<AccountEntry, ?> toAccountField;
    /**
     * Always a DateComponent; the option only switches its enabled state, so unlike the other rows
     * it never becomes a TextWidget.
     */
    public DateComponent                  sendDateField;
    public FormRow<PaymentMethod, ?>      transferTypeField;
    public FormRow<BigDecimal, ?>         amountField;
    public FormRow<BigDecimal, ?>         percentageField;
    /**
     * Either a read-only TextWidget or a RecurrenceEntryFragment; only the latter has its minimum
     * end date and frequency and termination spinners updated by the send-date dialog and the
     * options subscription.
     */
    public FormRow<RecurringSchedule, ?>  recurrenceField;
    public FormRow<String, ?>             memoField;
    /**
     * Assigned in onAfterCreate; populateRows and the methods after it read the edited loan, the
     * payment setup, the form state and the subjects through it, so they fail if it is still null.
     */
    public LoanFormDataFragment           formData;

    /**
     * Builds one row per field in display order and stores each in its public field; editable rows
     * get comparators, validators or listeners that the read-only rows don't need.
     */
    @Override
    public void populateRows() {

        final ResourceResolver r = ResourceResolver.instance;
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

        // Build the form based on the options.
        final Map<Integer, LoanFormOption> options;
        // Editing builds options from the state that onAfterCreate seeded from the loan; creating
        // starts from an empty LoanFormState. The option keys used below are 0 from account, 1 to
        // account, 2 send date, 3 recurrence, 4 memo, 5 amount, 6 transfer type and 7 percentage.
        if (this.formData.isEditing()) {
            UiHelper.setupActionBar(this, r.getTextValue(R.string.alias_dashboard_screentitleeditloantransfer_txt), false);
            options = this.formData.buildOptions(this.formData.formState);
        }
        else {
            UiHelper.setupActionBar(this, r.getTextValue(R.string.alias_dashboard_screentitlecreateloantransfer_txt), false);
            options = this.formData.buildOptions(new LoanFormState());
        }

        // From account.
        final FormRow fromAccountRow;
        // A read-only from account shows the loan's account and description as text, so this
        // branch needs formData.loan, which onAfterCreate sets only when the intent carried a
        // loan.
        if (!options.get(0).editable) {
            final ScheduledBill loan = this.formData.loan;

            final TextWidget fromWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_fromaccountdisplay_txt),
                    "non_edit_from_account");

            fromAccountRow = fromWidget;

            fromWidget.setText(UiHelper.describeAccount(loan.account, loan.description).toString());
            fromWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
            fromWidget.setEntryType(RowType.FROM_ACCOUNT);
        }
        else {

            final SpinnerComponent fromSpinner = this.addFromAccountSpinner(
                    r.getTextValue(R.string.alias_loans_createtransfer_fromaccountdisplay_txt),
                    "from_acct", (app.core.ioform.common.SpinnerOptions.ButtonStyle) null);

            fromAccountRow = fromSpinner;

            // All of the user's accounts from the app config; the loop below drops any option
            // whose account number is not among them.
            final List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL);

            final PaymentSetup setup = this.formData.paymentSetup;
            final List<AccountEntry> fromOptions;
            // When the payment setup is not ready, the choices depend on the eligibility of the
            // other accounts; a ready setup passes every account on to the ownership filter.
            if (!setup.ready) {
                final boolean allEligible = setup.allHaveFlag(setup.otherAccounts, true);
                final boolean allIneligible = setup.allHaveFlag(setup.otherAccounts, false);
                final boolean mixedEligibility = !allEligible && !allIneligible;

                // Mixed means some other accounts are eligible and some are not, in which case
                // every account is offered.
                if (!mixedEligibility) {

                    // If the other accounts are all eligible, offer only ineligible accounts, and vice versa.
                    final boolean allOthersEligible = setup.allHaveFlag(setup.otherAccounts, true);
                    fromOptions = new ArrayList<>();
                    for (final AccountEntry account : setup.accounts) {
                        // Because && binds tighter than ||, this reads as (all others eligible and
                        // this one not) or (not all others eligible and this one eligible). For
                        // example, with every other account eligible and accounts A (eligible) and
                        // B (not eligible), only B is kept.
                        if (allOthersEligible && !account.eligible || !allOthersEligible && account.eligible) {
                            fromOptions.add(account);
                        }
                    }
                }
                else {
                    fromOptions = setup.accounts;
                }
            }
            else {
                fromOptions = setup.accounts;
            }

            // Filter the from account options to only user's accounts.
            final ArrayList<AccountEntry> tmpSummary = new ArrayList<>();
            // Keeps each option whose account number matches one of the user's accounts,
            // preserving the order of fromOptions. The break stops at the first match, so an entry
            // is added at most once even if the config repeats an account number.
            for (final AccountEntry actualSum : fromOptions) {
                for (final AccountDetails2 acctDetail : accounts) {
                    if (actualSum.accountNumber.equals(acctDetail.accountNumber)) {
                        tmpSummary.add(actualSum);
                        break;
                    }
                }
            }
            fromSpinner.setItems(tmpSummary);

            // Set an equality function for who "From Account" spinners are equal.
            final ItemComparator<AccountEntry> accountComparator = new ItemComparator<AccountEntry>() {

                @Override
                public boolean isSameItem(final AccountEntry one, final AccountEntry two) {

                    // Accounts match by account number, so two separately loaded entries for the
                    // same account count as one; a null on either side never matches.
                    return one != null && two != null && one.accountNumber.equals(two.accountNumber);
                }
            };

            fromSpinner.comparator = accountComparator;
        }
        this.fromAccountField = fromAccountRow;

        // To account.
        final FormRow toAccountRow;
        // A read-only to account is shown from the loan's payee and note, and like the from
        // account it needs formData.loan to be set.
        if (!options.get(1).editable) {
            final ScheduledBill loan = this.formData.loan;

            final TextWidget toWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_toaccountdisplay_txt),
                    "non_edit_to_account");

            toAccountRow = toWidget;

            toWidget.setText(UiHelper.describeAccount(loan.payee, loan.note).toString());
            toWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
            toWidget.setEntryType(RowType.TO_ACCOUNT);
        }
        else {

            final SpinnerComponent toSpinner = this.addToAccountSpinner(
                    r.getTextValue(R.string.alias_loans_createtransfer_toaccountdisplay_txt),
                    "to_acct", null);

            toAccountRow = toSpinner;

            // Each list emitted before the activity is destroyed first pushes its first entry as
            // the default to account, then refills the spinner with the entries that match the
            // user's accounts. The default is taken from the list as emitted, before that
            // filtering.
            this.formData.accountsSubject.compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(list -> {
                        // Set the default to account to the first one in the list.
                        this.formData.toAccountSubject.onNext(list.get(0));

                        final List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL);

                        // Filter the to account options to only user's accounts.
                        final List<AccountEntry> toAccountOptions = new ArrayList<>();

                        for (final AccountEntry actualSum : list) {
                            for (final AccountDetails2 acctDetail : accounts) {
                                if (actualSum.accountNumber.equals(acctDetail.accountNumber)) {
                                    toAccountOptions.add(actualSum);
                                    break;
                                }
                            }
                        }

                        // Populate the to account spinner.
                        toSpinner.setItems(toAccountOptions);
                    });

            //Set an equality function for who "To Account" spinners are equal
            final ItemComparator<AccountEntry> accountComparator = new ItemComparator<AccountEntry>() {

                @Override
                public boolean isSameItem(final AccountEntry one, final AccountEntry two) {

                    return one != null && two != null && one.accountNumber.equals(two.accountNumber);
                }
            };

            toSpinner.comparator = accountComparator;

            final FromAccountChangeListener fromAccountChangeListener = new FromAccountChangeListener(this, r);
            // This listener is registered as a validator of the to-account spinner, not of the
            // from-account row.
            toSpinner.validators.add(fromAccountChangeListener);
        }
        this.toAccountField = toAccountRow;
        // Send date.
        final LoanFormOption sendDateOpt = options.get(2);
        // Captured once while the rows are built, so the dialog computes its first available date
        // from this moment rather than from the click.
        final Date now = new Date();

        // The send date row is added whatever the option says; only its enabled state follows the
        // option.
        final DateComponent sendDateWidget = this.addDateRow(
                r.getTextValue(R.string.alias_loans_createtransfer_senddatedisplay_txt),
                "start_date");

        final View.OnClickListener sendDateDateClick = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                UiHelper.getLogSink().logEvent(2252);

                final CalendarArgs calArgs = new CalendarArgs();
                calArgs.init();

                // With no date picked yet, the calendar opens on the first available date counted
                // from now; otherwise it reopens on the chosen date.
                if (sendDateWidget.getDate() == null) {
                    calArgs.selectedDate = calArgs.firstAvailableDate(now);
                }
                else {
                    calArgs.setSelectedDate(sendDateWidget.getDate());
                }

                final DeliveryCalendarDialog dlg = new DeliveryCalendarDialog();
                dlg.setArguments(calArgs.toBundle());
                // A pick updates the widget and the fragment's send-date subject together, clears
                // any error on the memo, and gives an editable recurrence the date as its minimum
                // end date. memoField and recurrenceField are read when the date is chosen, after
                // populateRows has assigned them further down.
                dlg.dateSelectedListener = date -> {

                    UiHelper.getLogSink().logEvent(2253);

                    sendDateWidget.setDate(date);
                    formData.sendDateSubject.onNext(date);

                    if (memoField instanceof EditTextWidget) {
                        final EditTextWidget sendMemoWidget = (EditTextWidget) memoField;
                        if (sendMemoWidget.layout != null) {
                            sendMemoWidget.layout.setError(null);
                        }
                    }

                    if (recurrenceField instanceof RecurrenceEntryFragment) {
                        RecurrenceEntryFragment recurrenceEntryWidget = (RecurrenceEntryFragment) recurrenceField;
                        recurrenceEntryWidget.updateMinEndDate(date);
                    }
                };
                dlg.show(LoansCreateActivity.this.getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
            }
        };
        sendDateWidget.clickListeners.add(sendDateDateClick);

        // Enabled?
        sendDateWidget.setEnabledState(sendDateOpt.editable);

        // The send-date listener joins the row's validators and is given the widget itself.
        sendDateWidget.validators.add(new SendDateChangeListener(this, sendDateWidget));

        this.sendDateField = sendDateWidget;

        // Transfer type.
        final FormRow transferTypeRow;
        // The read-only transfer type only gets its colour here; its text and value are filled in
        // setInitialLoad when editing.
        if (!options.get(6).editable) {

            final TextWidget transferTypeWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_typedisplay_txt),
                    "transfer_type");

            transferTypeRow = transferTypeWidget;

            transferTypeWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
        }
        else {

            final SpinnerComponent transferTypeSpinner = this.addSpinner(
                    r.getTextValue(R.string.alias_loans_createtransfer_typedisplay_txt),
                    "transfer_type",
                    new NamedSpinnerItem(),
                    RowType.SPINNER_GENERIC);

            transferTypeRow = transferTypeSpinner;

            // Set an equality function for who transfer type spinners are equal
            final ItemComparator<PaymentMethod> typeComparator = new ItemComparator<PaymentMethod>() {

                @Override
                public boolean isSameItem(final PaymentMethod one, final PaymentMethod two) {

                    // Payment methods match by payment type alone, so differently built instances
                    // with the same type select the same spinner entry.
                    return one != null && two != null && one.paymentType.equals(two.paymentType);

                }
            };

            transferTypeSpinner.comparator = typeComparator;

            final TransferTypeChangeListener transferTypeFilter = new TransferTypeChangeListener(this, r);
            // Only the editable spinner gets this listener; the read-only row has no validators
            // attached here.
            transferTypeSpinner.validators.add(transferTypeFilter);
        }
        this.transferTypeField = transferTypeRow;

        // Amount.
        final FormRow amountRow;
        // A read-only amount shows the loan's formatted amount only when it is non-null; otherwise
        // the row stays blank.
        if (!options.get(5).editable) {
            final ScheduledBill loan = this.formData.loan;

            final TextWidget amountWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_amountdisplay_txt),
                    "amount");

            amountRow = amountWidget;

            amountWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
            if (loan.amount != null) {
                amountWidget.setText(MoneyParser.formatAmount(loan.amount));
            }
        }
        else {

            final CurrencyWidget amountWidget = this.addCurrencyRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_amountdisplay_txt),
                    "amount");

            amountRow = amountWidget;

            // Logs an event only when the field gains focus, not when it loses it.
            final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        UiHelper.getLogSink().logEvent(2254);
                    }
                }
            };

            amountWidget.setOnFocusChangeListener(onFocusChangeListener);
            amountWidget.validators.add(new AmountChangeListener(this, amountWidget));
        }
        this.amountField = amountRow;

        // Percentage.
        FormRow percentageRow;
        if (!options.get(7).editable) {
            final ScheduledBill loan = this.formData.loan;

            final TextWidget percentageWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_percentagedisplay_txt),
                    "percentage");

            percentageRow = percentageWidget;

            percentageWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
            if (loan.balance != null) {
                // The percentage is kept in the loan's balance field, matching how onAfterCreate
                // reads it and how the done button writes it.
                percentageWidget.setText(MoneyParser.formatPercent(loan.balance));
            }
        }
        else {

            final CurrencyWidget percentageWidget = this.addCurrencyRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_percentagedisplay_txt),
                    "percentage");

            percentageRow = percentageWidget;
            // The bundle flag is set regardless, while the edit text is switched to percentage
            // mode only if it already exists, which the null check allows for.
            percentageWidget.getArguments().putBoolean("use_percentage", true);
            final CurrencyEditText amountEditText = percentageWidget.amountField;
            if (amountEditText != null) {
                amountEditText.setPercentage(true);
            }

            final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        UiHelper.getLogSink().logEvent(2255);
                    }
                }
            };

            percentageWidget.setOnFocusChangeListener(onFocusChangeListener);
        }
        this.percentageField = percentageRow;

        // Recurrence.
        final FormRow recurrenceRow;
        if (!options.get(3).editable) {

            final TextWidget recurrenceWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_scheduletransfer_frequency_label_txt),
                    "recurrence");

            recurrenceRow = recurrenceWidget;

            recurrenceWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
        }
        else {
            // The editable recurrence row is added without a label text.
            final RecurrenceEntryFragment recurrenceWidget = this.addSimpleRow("recurrence");
            recurrenceWidget.autoSelectSingleOption = false; // don't auto select
            // this.sendDateField is already assigned at this point, so the validator gets the real
            // date row; building this row before the send date would hand it null.
            recurrenceWidget.validators.add(new DateFieldValidator(this.sendDateField));
            recurrenceRow = recurrenceWidget;
        }
        this.recurrenceField = recurrenceRow;

        // Memo.
        final LoanFormOption memoOpt = options.get(4);
        final FormRow memoRow;
        if (!memoOpt.editable) {
            final ScheduledBill loan = this.formData.loan;

            final TextWidget memoWidget = this.addBlankRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_notedisplay_txt),
                    "memo");

            memoRow = memoWidget;

            memoWidget.setValueColor(r.getColor2(R.string.alias_io_form_non_editable_color_col));
            // A read-only memo shows the loan's reference as plain text.
            memoWidget.setText(loan.reference);
        }
        else {
            final EditTextWidget memoWidget = this.addEditableRow(
                    r.getTextValue(R.string.alias_loans_createtransfer_notedisplay_txt),
                    "memo",
                    RowType.NOTE);

            memoRow = memoWidget;

            // The memo listener receives the option itself, so it can use the option's settings
            // such as its maximum length.
            memoWidget.validators.add(new MemoChangeListener(this, memoOpt));

            // Add max length and counter.
            if (memoOpt.maxLength > 0) {
                // A maxLength of zero or less leaves the counter off and sets no maximum.
                memoWidget.setCounterEnabled(true);
                memoWidget.setCounterMax(memoOpt.maxLength);
            }
        }
        this.memoField = memoRow;

        // Marks this form with the transfers deposit channel after all rows exist.
        this.setDepositChannel(FeatureGroup.DepositChannel.TRANSFERS);
    }

    /**
     * Takes the value from each field and writes it into the form state.
     */
    public final void copyFieldsToLoanData() {

        // The to account is copied even when its row is hidden, while the other four are stored as
        // null when their row isn't shown, so a hidden amount never reaches the submitted loan.
        // fromAccount, sendDate and transferType are not copied here; in this class they are
        // pushed to the fragment's subjects or seeded in onAfterCreate.
        this.formData.formState.toAccount = this.toAccountField.getValue();
        this.formData.formState.recurrence = this.recurrenceField.isShown2() ? this.recurrenceField.getValue() : null;
        this.formData.formState.memo = this.memoField.isShown2() ? this.memoField.getValue() : null;
        this.formData.formState.amount = this.amountField.isShown2() ? this.amountField.getValue() : null;
        this.formData.formState.percentage = this.percentageField.isShown2() ? this.percentageField.getValue() : null;
    }

    /**
     * Sets the visibility, and whether it is required, on the given form row based on the option.
     *
     * @param row Form row to apply the option.
     * @param opt Option to apply to the form row.
     */

    public final void applyFieldVisibility(final FormRow row, final LoanFormOption opt) {

        // GONE rather than INVISIBLE, so a hidden row takes no space. Only FormRowFragment rows
        // have their validation switched by the required flag; other rows keep whatever validation
        // setting they had.
        row.setVisibility2(opt.hidden ? View.GONE : View.VISIBLE);
        if (row instanceof FormRowFragment) {
            final FormRowFragment formRowFragment = (FormRowFragment) row;
            formRowFragment.setDoValidation(opt.required);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Saves only the recurrence, so the choice survives recreation; onAfterCreate then keeps
        // it because the value is no longer null.
        this.formData.formState.recurrence = this.recurrenceField.isShown2() ? this.recurrenceField.getValue() : null;
    }

    /**
     * Creates an intent which can be used to call the {@link LoansCreateActivity}.
     *
     * @param loan Loan to edit.
     * @return A ready to use intent.
     */
    public static Intent createIntent(final ScheduledBill loan) {

        // The extra key must match the one onAfterCreate checks, where the loan is read back with
        // getSerializableExtra.
        return new Intent(App.sharedInstance.getApplicationContext(), LoansCreateActivity.class)
                .putExtra("com.dortevik.extra.LOAN", loan);
    }

    /**
     * Finds or creates the form data fragment and copies a passed-in loan into the form state.
     *
     * @param savedInstanceState Activity state.
     */
    @Override
    public void onAfterCreate(final Bundle savedInstanceState) {

        // A fragment found by this tag is reused, so form state and subjects carry over when the
        // activity is recreated; only a missing fragment is created and added.
        this.formData = (LoanFormDataFragment) getSupportFragmentManager().findFragmentByTag("loan_form_data");
        if (this.formData == null) {
            this.formData = new LoanFormDataFragment();
            // paymentSetup is copied from the app config only for a new fragment; a reused
            // fragment keeps the setup it already had.
            this.formData.paymentSetup = App.sharedInstance.appConfig.weatherState.value;

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(this.formData, "loan_form_data");
            // commit is asynchronous, but the field already holds the fragment, so the rest of
            // this method uses it directly.
            ft.commit();
        }

        // If the intent has a loan, copy its values into the form state.
        if (getIntent().hasExtra("com.dortevik.extra.LOAN")) {
            // Every call overwrites the state's fields from the loan, including after recreation,
            // except the recurrence, which is guarded below.
            final ScheduledBill loan = (ScheduledBill) getIntent().getSerializableExtra("com.dortevik.extra.LOAN");
            this.formData.loan = loan;

            // Preselect things that we were asked to edit.
            this.formData.formState.fromAccount = loan.account;
            this.formData.formState.toAccount = loan.payee;
            this.formData.formState.sendDate = loan.nextDate;
            this.formData.formState.transferType = loan.paymentType;
            this.formData.formState.amount = loan.amount;
            this.formData.formState.percentage = loan.balance;

            //Only set default recurrence if there isn't a prior selection.
            if (this.formData.formState.recurrence == null) {
                // onPause stores the user's recurrence, so a recreated screen keeps that choice
                // instead of resetting it to the loan's schedule.
                this.formData.formState.recurrence = loan.statusInfo;
            }
            this.formData.formState.memo = loan.reference;
        }
    }

    /**
     * Loads the transfer options into the transfer type spinner. When the options change, the first one is selected.
     *
     * @param isInitialLoad True on the first load; used to preselect the edited loan's transfer type.
     */
    public final void loadTransferOptions(final boolean isInitialLoad) {

        // Populate the transfer type spinner.
        this.formData.transferTypesSubject
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnError((Action1<Throwable>) throwable -> {

                    // doOnError runs before the error travels on. A NoOptionsException shows a
                    // snackbar, swaps in a fresh BehaviorSubject and subscribes again with
                    // isInitialLoad false, so the edited loan's type is not preselected on the
                    // retry. Any other error shows the general error dialog. onErrorReturn then
                    // turns the error into an empty list, so the subscriber runs with no options
                    // instead of receiving the error.
                    if (throwable instanceof LoanFormDataFragment.NoOptionsException) {
                        this.showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_loanstransfer_no_options_error_txt));
                        // Replace the transfer options observable and try loading again.
                        this.formData.transferTypesSubject = BehaviorSubject.create();
                        this.loadTransferOptions(false);
                    }
                    else {
                        this.showErrorDialog(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrorgeneral1_txt), true);
                    }
                })
                .onErrorReturn(throwable -> new ArrayList<>())
                .subscribe(paymentMethods -> {

                    // Both calls in this class come from the spinner branch of setInitialLoad or
                    // from this method's retry, so the field holds a SpinnerComponent here.
                    final SpinnerComponent spinner = (SpinnerComponent) this.transferTypeField;

                    final List currentOptions = spinner.adapter.items;

                    // Items are replaced when the spinner has none yet or when the new list
                    // differs element by element from the current one; an equal list leaves the
                    // spinner and its selection untouched.
                    if (currentOptions == null || currentOptions.isEmpty() || !currentOptions.equals(paymentMethods)) {
                        spinner.setItems(paymentMethods);

                        // Selection and the subject push happen only when the spinner already had
                        // options. For example, a spinner showing X and Y that receives a list
                        // with only Y gets Y selected and pushed, while a first fill into an empty
                        // spinner pushes nothing.
                        if (currentOptions != null && !currentOptions.isEmpty()) {
                            spinner.selectFirst();
                            if (!paymentMethods.isEmpty()) {
                                this.formData.transferTypeSubject.onNext(paymentMethods.get(0));
                            }
                        }
                    }

                    // When editing, preselect the loan's transfer type on the first load.
                    if (this.formData.isEditing() && isInitialLoad) {
                        // Both the widget and the subject are given the loan's type, so the form
                        // state matches what is shown.
                        this.transferTypeField.setValue(this.formData.loan.paymentType);
                        this.formData.transferTypeSubject.onNext(this.formData.loan.paymentType);
                    }
                });
    }

    /**
     * Reads the row fields, so it needs populateRows to have assigned them; every subscription
     * here ends when the activity is destroyed.
     */
    @Override
    public void setInitialLoad(final boolean isInitialLoad) {

        // Listen for selections of "from account", "to account", and "payment type" spinners and update their
        // corresponding items in main data object.
        if (this.fromAccountField instanceof SpinnerComponent) {
            final SpinnerComponent fromSpinner = (SpinnerComponent) this.fromAccountField;
            // Each selection from the from-account spinner is logged and pushed to the fragment; a
            // read-only from account has no subscription and is pushed directly further down when
            // editing.
            fromSpinner.getSelectionObservable()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(selection -> {

                        UiHelper.getLogSink().logEvent(2250);

                        this.formData.fromAccountSubject.onNext((AccountEntry) selection);
                    });
        }

        if (this.toAccountField instanceof SpinnerComponent) {
            final SpinnerComponent toSpinner = (SpinnerComponent) this.toAccountField;
            toSpinner.getSelectionObservable()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(selection -> {

                        UiHelper.getLogSink().logEvent(2251);

                        this.formData.toAccountSubject.onNext((AccountEntry) selection);
                    });
        }

        if (this.transferTypeField instanceof SpinnerComponent) {
            final SpinnerComponent typeSpinner = (SpinnerComponent) this.transferTypeField;
            typeSpinner.getSelectionObservable()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(selection -> {

                        this.formData.transferTypeSubject.onNext((PaymentMethod) selection);
                    });

            // Transfer options are loaded only for the spinner form, since their subscriber casts
            // the field to SpinnerComponent.
            this.loadTransferOptions(isInitialLoad);
        }

        // Refresh the displays for field visibility, whenever the options change.
        this.formData.optionsSubject.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(options -> {

            // Apply the options to the fields.
            applyFieldVisibility(this.fromAccountField, options.get(0));
            // The option keys match the ones populateRows used for each row.
            applyFieldVisibility(this.toAccountField, options.get(1));
            applyFieldVisibility(this.sendDateField, options.get(2));
            applyFieldVisibility(this.transferTypeField, options.get(6));

            // The recurrence row's visibility is applied only after its spinners are refreshed
            // below; amount, percentage and memo follow it.
            final LoanFormOption recurrenceOpt = options.get(3);

            final LoanFormDataFragment data = this.formData;
            final LoanFormState state = data.formState;

            // Update the various options for the recurrence options.
            final FormRow recurrenceRow = this.recurrenceField;
            if (recurrenceRow instanceof RecurrenceEntryFragment) {
                final RecurrenceEntryFragment entryWidget = (RecurrenceEntryFragment) recurrenceRow;

                final List<Frequency> frequencies;
                // Frequencies are looked up only when both a from account and a transfer type are
                // in the state; otherwise the spinner gets an empty list.
                if (state.fromAccount != null && state.transferType != null) {
                    frequencies = data.getFrequencies(state.fromAccount, state.transferType);
                }
                else {
                    frequencies = new ArrayList<Frequency>();
                }

                final List<NavigationPolicy.TerminationType> terminationTypes;
                if (state.fromAccount != null && state.transferType != null) {
                    // The from account is looked up in the app config by account number; an
                    // account that is not found offers no termination types.
                    final AccountDetails2 account = App.sharedInstance.appConfig.findByCode(state.fromAccount.accountNumber);
                    if (account == null) {
                        terminationTypes = new ArrayList<>();
                    }
                    else {
                        // Only the transfer type with ordinal 5 (and any unknown one) offers no termination types.
                        switch (state.transferType.paymentType.ordinal()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                terminationTypes = account.terminationTypes;
                                break;
                            default:
                                terminationTypes = new ArrayList<>();
                                break;
                        }
                    }
                }
                else {
                    terminationTypes = new ArrayList<>();
                }

                // Both spinners are refilled on every options emission, even with empty lists.
                entryWidget.frequencySpinner.setItems(frequencies);
                entryWidget.terminationTypeSpinner.setItems(terminationTypes);

                // The saved recurrence is restored only if at least one frequency is offered; with
                // an empty frequency list the entry widget keeps its empty state.
                if (state.recurrence != null && frequencies.size() > 0) {
                    entryWidget.setValue(state.recurrence);
                }
            }

            applyFieldVisibility(this.recurrenceField, recurrenceOpt);

            applyFieldVisibility(this.amountField, options.get(5));
            applyFieldVisibility(this.percentageField, options.get(7));
            applyFieldVisibility(this.memoField, options.get(4));
        });

        // Preselect the options and set the data for the different fields.
        if (isInitialLoad && this.formData.isEditing()) {
            // Editing on the first load presets every row from the loan, whether it is read-only
            // or editable.
            final ScheduledBill loan = this.formData.loan;

            this.fromAccountField.setValue(loan.account);
            // A read-only from account has no selection subscription above, so its value is pushed
            // into the subject here.
            if (this.fromAccountField instanceof TextWidget) {
                this.formData.fromAccountSubject.onNext(loan.account);
            }

            this.toAccountField.setValue(loan.payee);
            if (this.toAccountField instanceof TextWidget) {
                this.formData.toAccountSubject.onNext(loan.payee);
            }

            this.sendDateField.setValue(loan.nextDate);
            // The send date is always pushed, because the date row has no selection subscription
            // in this method.
            this.formData.sendDateSubject.onNext(loan.nextDate);

            this.memoField.setValue(loan.reference);

            // Amount and percentage will be set only if the are the fields populating the form.
            if (loan.amount != null) {
                // Null amount or balance leaves the matching field as it was, so only the one the
                // loan uses is filled.
                this.amountField.setValue(loan.amount);
            }
            if (loan.balance != null) {
                this.percentageField.setValue(loan.balance);
            }

            // The transfer type is only preset here for the read-only field.
            if (this.transferTypeField instanceof TextWidget) {

                final TextWidget transferTypeView = ((TextWidget) this.transferTypeField);
                // An absent payment type shows empty text and leaves the field's value unset.
                transferTypeView.setText(loan.paymentType == null ? "" : loan.paymentType.getName());

                if (loan.paymentType != null) {
                    this.transferTypeField.setValue(loan.paymentType);
                }
            }

            // A read-only recurrence shows the loan's schedule; otherwise its end date follows the send date.
            if (this.recurrenceField instanceof TextWidget && loan.statusInfo != null) {
                ((TextWidget) this.recurrenceField).setText(loan.statusInfo.frequency.label);
                // A read-only recurrence with no schedule keeps its blank text, since it is
                // neither given a value nor treated as an entry widget.
                this.recurrenceField.setValue(loan.statusInfo);
            }
            else if (this.recurrenceField instanceof RecurrenceEntryFragment) {
                ((RecurrenceEntryFragment) this.recurrenceField).updateMinEndDate(loan.nextDate);
            }
        }
        else {
            // On later loads, or when creating, the current field values are written into the form
            // state instead, with hidden rows stored as null.
            this.copyFieldsToLoanData();
        }
    }

    @Override
    public void bindDoneButton(final MaterialButton doneButton) {

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UiHelper.getLogSink().logEvent(2256);

                // The form advances only when this returns true; otherwise it stays open.
                if (LoansCreateActivity.this.scrollToFirstError()) {
                    LoansCreateActivity.this.copyFieldsToLoanData();

                    // Advance to the submit screen.
                    final Intent intent = new Intent(LoansCreateActivity.this, LoansSubmitActivity.class);
                    // When editing, the loan from the intent is reused and its fields are
                    // overwritten in place; when creating, a fresh ScheduledBill is filled.
                    final ScheduledBill loan = LoansCreateActivity.this.formData.loan == null ? new ScheduledBill() : LoansCreateActivity.this.formData.loan;

                    loan.account = LoansCreateActivity.this.formData.formState.fromAccount;
                    loan.payee = LoansCreateActivity.this.formData.formState.toAccount;
                    loan.nextDate = LoansCreateActivity.this.formData.formState.sendDate;
                    loan.paymentType = LoansCreateActivity.this.formData.formState.transferType;
                    loan.statusInfo = LoansCreateActivity.this.formData.formState.recurrence;
                    loan.amount = LoansCreateActivity.this.formData.formState.amount;
                    loan.balance = LoansCreateActivity.this.formData.formState.percentage;
                    loan.reference = LoansCreateActivity.this.formData.formState.memo;

                    intent.putExtra("com.dortevik.intent.extra.LOAN_OBJECT", loan);
                    // The edit flag is passed alongside the loan so the submit screen knows
                    // whether an edited loan or a new one is being sent.
                    intent.putExtra("com.dortevik.intent.extra.LOAN_EDIT", LoansCreateActivity.this.formData.isEditing());
                    // Request code 1 is the one onActivityResult matches to close this form.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1: {
                // Any result other than OK for this request leaves the form open with its current
                // values.
                if (resultCode == RESULT_OK) {
                    // After a successful submit, pass the result on and close this form.
                    this.setResult(RESULT_OK, data);
                    this.finish();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
}
