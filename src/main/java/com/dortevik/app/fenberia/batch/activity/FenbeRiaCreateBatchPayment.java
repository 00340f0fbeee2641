/*
 * Runs the form screen for one ACH batch payment in one of three modes, chosen from the launching
 * intent: a new payment, a resubmit of a given payment (PAYMENT extra with IS_RESUBMIT), or a
 * pay-again copy (PAYAGAIN extra). onCreate loads the Payment and sends a startup request.
 * buildRows lays out the rows and their validators, and setInitialLoad fills the spinners and, on
 * first load, prefills rows from the payment. Choosing a batch goes through FenbeRiaSelectBatch
 * (request 1) and FenbeRiaConfirmBatch (request 2); their results come back to onActivityResult,
 * which stores the PaymentRequest on the batch row and shows its totals. On Next the form is
 * validated and copied into the shared payment by collectPayment, then handed to
 * FenbeRiaSubmitBatchPayment (request 3), whose OK result closes this screen too. Calendar limits
 * arrive asynchronously in onCallStartedExtras, and the date picker stays inert until they do.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.core.data.model.calendar.CalendarArgs;
import core.app.domain.model.calendar.CalendarInfo;
import payments.model.OriginatingAccount;
import payments.model.Payment;
import payments.model.PaymentData;
import payments.model.PaymentOptions;
import payments.model.PaymentRequest;
import app.ui.util.UiHelper;
import core.app.features.retailplus.payment.view.adapter.OriginatingIdAdapter;
import app.requests.InitTaxPaymentRequest;
import app.requests.RetailBatchPaymentDetailsRequest;
import app.resources.ResourceResolver;
import app.core.util.format.MoneyParser;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import io.form.widget.TextWidget;
import app.core.widgets.form.validation.FieldValidator;
import app.core.widgets.form.validation.ValidationRule;
import app.core.ioform.common.SpinnerOptions;
import app.util.DialogHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * rowContainer, requestSender, the add...Row helpers and validateForm are not declared here and
 * come from the FormActivity hierarchy.
 */
public class FenbeRiaCreateBatchPayment extends FormActivity {
    /**
     * Amount field - displays summary information.
     * Batch field - displays the batch name.
     * Payment method field  - displays the payment method for this payment.
     * Offset field - SpinnerComponent used to change the offset account.
     * OriginatingId field - SpinnerComponent used to change the originating id for the payment.
     *
     * Payment Date field - date field used to set the payment effective date.
     * Recurrence fields - fields that allow us to specify the frequency and termination of this payment.
     */
    public SpinnerComponent<AccountDetails2>  accountSpinner;
    public DateComponent paymentDateField;
    /**
     * Created only when recurrenceEnabled is true and null otherwise, so every use below is
     * guarded by that flag.
     */
    public RecurrenceEntryFragment recurrenceField;
    public EditTextWidget memoField;
    public SpinnerComponent<OriginatingAccount> originatingIdSpinner;
    public TextWidget paymentMethodField;
    /**
     * Its payload is the chosen PaymentRequest; the batch validator treats a null payload as a
     * missing required field.
     */
    public TextWidget<PaymentRequest> batchField;
    public TextWidget amountField;

    /**
     * Kept in step by the offset spinner's selection subscription and null until the spinner emits
     * a value; collectPayment leaves the payment's account fields untouched while it is null.
     */
    public AccountDetails2 selectedAccount;
    /**
     * Holds only accounts whose active flag is set; it is filled in buildRows and handed to the
     * spinner in setInitialLoad.
     */
    public List<AccountDetails2> accounts;
    /**
     * Set from the service 16 response or from saved state; while it is null, taps on the date row
     * do nothing.
     */
    public CalendarInfo calendarInfo;
    public boolean recurrenceEnabled;
    public boolean isResubmit;
    public boolean isPayAgain;
    /**
     * The single Payment that the rows are prefilled from and that collectPayment writes back
     * into; it is replaced in onCreate, buildRows (new mode) and onRestoreInstanceState.
     */
    public Payment payment;
    /**
     * Read once when the activity object is constructed, from the shared app config.
     */
    public PaymentData session = App.sharedInstance.appConfig.sessions.value;
    /**
     * Formats both the batch amount and the fee in the totals text shown on the amount row.
     */
    public final NumberFormat amountFormat = MoneyParser.getCurrencyFormat();

    {
        // Instance initializers run after field initializers, so session is already assigned here;
        // the flag is fixed for the activity's lifetime, which keeps the row layout and every
        // recurrence guard consistent.
        recurrenceEnabled = session.options.recurringAchEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PAYMENT carries the payment being resubmitted; if PAYAGAIN is also present, the next
        // block overwrites it.
        if(getIntent().hasExtra("com.dortevik.extra.PAYMENT")) {
            payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        }
        if(getIntent().hasExtra("com.dortevik.extra.PAYAGAIN")) {
            payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYAGAIN");
            // Pay-again also asks for the payment's details; the service 26 response copies its
            // line items into this payment's request.
            requestSender.send(false, new RetailBatchPaymentDetailsRequest(payment), false);
        }

        // On recreation, the saved copy, which holds the user's edits taken by collectPayment,
        // replaces the intent's payment.
        if(savedInstanceState != null && (getIntent().hasExtra("com.dortevik.extra.PAYMENT"))) {
            payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");
        } else if(savedInstanceState !=null &&  (getIntent().hasExtra("com.dortevik.extra.PAYAGAIN"))){
            payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYAGAIN");
        } else {
            // Runs on every first launch whatever the mode, and on recreation of a new-payment
            // screen.
            requestSender.send(false, new InitTaxPaymentRequest(), false);
        }
    }

    @Override
    public ScrollView getScrollView() {
        return (ScrollView) this.findViewById(R.id.create_payment_scrollview);
    }

    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton) this.findViewById(R.id.grp_next_button);
    }

    @Override
    public void buildRows() {

        // Determine the screen mode from the launching intent
        if (getIntent().hasExtra("com.dortevik.extra.PAYMENT")) {
            // Only this branch can set isResubmit and only the next can set isPayAgain, so at most
            // one of them is true.
            this.isResubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);
        } else if (getIntent().hasExtra("com.dortevik.extra.PAYAGAIN")) {
            this.isPayAgain = getIntent().getBooleanExtra("com.dortevik.extra.IS_PAYAGAIN ", false);
        } else {
            // A new payment starts blank; any saved copy is read separately in
            // onRestoreInstanceState.
            this.payment = new Payment();
        }

        // applying the background drawable
        UiHelper.applyBackground(findViewById(android.R.id.content));

        final String noticeTitleText;
        if (this.isResubmit) {
            noticeTitleText = ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_editpayment_txt);
        } else if (this.isPayAgain) {
            noticeTitleText = ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_payagainpayment_txt);
        } else {
            noticeTitleText = ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_createpayment_txt);
        }
        // Setting the actionbar text
        UiHelper.setupActionBar(this, noticeTitleText, false);

        // The layout must be set before the root lookup below, or findViewById returns null and no
        // row has a container.
        this.setContentView(R.layout.retail_plus_create_batch_payment);

        // Assigned before any add...Row call so that every row lands inside this layout's root
        // view.
        this.rowContainer = (ViewGroup) this.findViewById(R.id.root);

        // Initialize Batch field
        this.batchField = this.addFieldRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_batch_group_display_txt), "batch_non_edit", RowType.BLANK);

        // errorType lives on the validator instance and persists between calls; it stays 0 until
        // an empty batch is seen, and with 0 showError shows nothing.
        final FieldValidator batchSelectionValidator = new FieldValidator() {
            public int errorType;

            @Override
            public boolean isInvalid(Object data) {
                // A missing batch is reported as a required-field error
                final boolean isEmpty = ((PaymentRequest) data) == null;

                if (isEmpty) {
                    this.errorType = 1;
                }

                return isEmpty;
            }

            @Override
            public void showError(View view) {
                final TextView label = (TextView) view;

                // Display appropriate message
                switch (this.errorType) {
                    case 1: {
                        batchField.setErrorText(ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt));
                        break;
                    }
                    case 2: {
                        // Show error message
                        showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt));
                        break;
                    }
                }
            }
        };
        // Registered on the batch row, so validateForm blocks Next until a batch has been chosen.
        this.batchField.validators.add(batchSelectionValidator);

        // Get accounts
        this.accounts = new ArrayList<AccountDetails2>();
        // Keep only active accounts
        for (final AccountDetails2 acct : App.sharedInstance.appConfig.<AccountDetails2>getByTypeForAll(AccountFeature.ALL)) {
            if (acct.active) {
                this.accounts.add(acct);
            }
        }

        // Initialize offset field
        this.accountSpinner = this.addAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_from_account_display_txt), "offset_account", SpinnerOptions.ButtonStyle.PRIMARY, ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountaccessory_txt));

        // The subscription is the only writer of selectedAccount; collectPayment reads it later.
        this.accountSpinner.getSelectionObservable().subscribe(acct -> {
            selectedAccount = acct;
        });

        this.paymentMethodField = this.addFieldRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt), "payment_method_non_edit", RowType.BLANK);

        // The method row is display-only and shows the session's batch method name.
        this.paymentMethodField.setText(session.achBatchMethod().name);

        this.paymentDateField = this.addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_date_display_txt), "payment_date");

        // Set date selection callback
        this.paymentDateField.clickListeners.add(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(final View v) {
                                                       // Read the date range from the calendar information; a tap before it is loaded does nothing
                                                       if (calendarInfo == null) {
                                                           return;
                                                       }
                                                       // Copied into locals because the clamping below may
                                                       // replace them without touching calendarInfo.
                                                       Date minDate = calendarInfo.minDate;
                                                       Date startDate = calendarInfo.startDate;
                                                       Date maxDate = calendarInfo.maxDate;
                                                       final Date earliestStartDate = calendarInfo.earliestStartDate;
                                                       final Date latestEndDate = calendarInfo.latestEndDate;

                                                       // Pull Date options
                                                       final PaymentOptions sessionOptions = App.sharedInstance.appConfig.sessions.value.options;

                                                       // Either same-day option keeps the server's minDate,
                                                       // which lets the calendar reach days before the
                                                       // start date.
                                                       final boolean sameDayDebit = sessionOptions.sameDayDebitEnabled;
                                                       final boolean sameDayCredit = sessionOptions.sameDayCreditEnabled;

                                                       // Inflate new dialog with set date
                                                       final CalendarArgs dialogArgs = new CalendarArgs();

                                                       // Set holidays, disabledDates, and deliveryOptions
                                                       dialogArgs.holidays = calendarInfo.holidays;
                                                       dialogArgs.blockedDates = calendarInfo.blockedDates;
                                                       dialogArgs.deliveryOptions = calendarInfo.deliveryOptions;

                                                       // The start date is never before the earliest start date
                                                       if (!startDate.after(earliestStartDate)) {
                                                           startDate = earliestStartDate;
                                                       }
                                                       // Without same-day options the calendar begins at the start date
                                                       if (!sameDayDebit && !sameDayCredit) {
                                                           minDate = startDate;
                                                       }
                                                       // The end date is never after the latest end date
                                                       if (!maxDate.before(latestEndDate)) {
                                                           // For example, if maxDate is day 40 and the latest
                                                           // end is day 30, the dialog ends at day 30.
                                                           maxDate = latestEndDate;
                                                       }

                                                       // Set selected date
                                                       if (paymentDateField.getPayload() != null) {
                                                           dialogArgs.setSelectedDate(paymentDateField.getPayload());
                                                       } else {
                                                           dialogArgs.setSelectedDate(startDate);
                                                       }

                                                       dialogArgs.setMinDate(minDate);
                                                       dialogArgs.setMaxDate(maxDate);

                                                       // Create dialog
                                                       final DeliveryCalendarDialog dateDialog = new DeliveryCalendarDialog();
                                                       // The dialog reads all its settings from this
                                                       // argument bundle, so every setter above must run
                                                       // before this call.
                                                       dateDialog.setArguments(dialogArgs.toBundle());
                                                       // The chosen date ends up as the row value whether
                                                       // or not one was set before; with recurrence on, the
                                                       // end-date picker's earliest day is moved to it.
                                                       dateDialog.dateSelectedListener = date -> {
                                                           final Calendar now = Calendar.getInstance();

                                                           if (paymentDateField.getPayload() != null) {
                                                               now.setTime(paymentDateField.getPayload());
                                                           }

                                                           now.setTime(date);

                                                           paymentDateField.setDate(now.getTime());

                                                           if (recurrenceEnabled) {
                                                               recurrenceField.updateMinEndDate(date);
                                                           }
                                                       };
                                                       dateDialog.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
                                                   }

                                               }
        );

        if(recurrenceEnabled) {
            // The recurrence row only exists when the session allows recurring ACH, and it sits
            // between the date and originating ID rows.
            this.recurrenceField = addSimpleRow("recurrence");
        }

        this.originatingIdSpinner = this.addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt), "originating_id", new OriginatingIdAdapter(), RowType.SPINNER_GENERIC);

        // Built with the method label, then relabelled below; its text is a prompt until a batch
        // is chosen, after which it shows the credit and debit totals.
        this.amountField = this.addFieldRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt), "payment_amount", RowType.BLANK);

        amountField.setWidgetLabel(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_amount_display_txt));
        amountField.setText(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_date_accesory_txt));

        // Initialize notes field
        this.memoField = this.addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_note_display_txt), "memo", RowType.NOTE );
        this.memoField.setCounterEnabled(true);
        // The 80-character counter matches the limit checked by the memo validator.
        this.memoField.setCounterMax(80);

        this.memoField.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object data) {
                final String value = (String) data;
                // A null memo passes; only text longer than 80 characters fails.
                return value != null && value.length() > 80;
            }

            @Override
            public void showError(View view) {
                final TextInputLayout layout = (TextInputLayout) view;
                layout.setError("");
            }
        });
    }

    /**
     * Copies the form into this.payment before submit and before state is saved; a field the user
     * left unset keeps the payment's previous value, which keeps prefilled resubmit data.
     */
    public final void collectPayment(){
        this.payment.paymentRequest = this.batchField.getPayload();

        // Store the selected offset account's number and internal id on the payment
        if (this.selectedAccount != null) {
            // The account number is stored in status and the internal id in paymentId;
            // setInitialLoad reads status back through findByCode to reselect the account.
            payment.status = this.selectedAccount.accountNumber;
            payment.paymentId = this.selectedAccount.internalId;
        }

        // If the user has selected a date for the payment
        if (this.paymentDateField.getPayload() != null) {
            Date date = this.paymentDateField.getPayload();
            this.payment.dueDate = date;
        }

        if(recurrenceEnabled){
            // The recurrence row's value goes through updateEditable; setInitialLoad restores it
            // from payment.approval.
            payment.updateEditable(this.recurrenceField.getValue());
        }

        // The memo text is stored in frequency, and setInitialLoad puts it back into the memo row.
        payment.frequency = this.memoField.getStringValue();
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
       UiHelper.setPositiveFooterButton(doneButton, ResourceResolver.instance.getTextValue(R.string.alias_global_nextbutton_txt));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.getInstanceOrDefault().logEvent(1911);

                // collectPayment only runs after every row passes validation, so an invalid form
                // never touches the payment.
                if(validate()) {
                    collectPayment();

                    // Start Submit payment activity.
                    final Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaSubmitBatchPayment.class);
                    intent.putExtra("com.dortevik.extra.PAYMENT", payment);

                    // A resubmit passes only its flag; every other mode also sends the payment
                    // under PAYAGAIN with the pay-again flag.
                    if (isResubmit) {
                        intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                    } else {
                        intent.putExtra("com.dortevik.extra.PAYAGAIN", payment);
                        intent.putExtra("com.dortevik.extra.IS_PAYAGAIN ", isPayAgain);
                    }
                    // Request 3 marks the submit screen; its result is handled in
                    // onActivityResult.
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The form is collected first, so the saved payment matches what is on screen.
        super.onSaveInstanceState(outState);

        // Create payment from form
        collectPayment();

        // Save transients
        outState.putSerializable("com.dortevik.extra.PAYMENT", this.payment);
        // Saving calendarInfo lets the date picker work after recreation without a new calendar
        // response.
        outState.putSerializable("com.dortevik.extra.CALENDAR_INFO", this.calendarInfo);
        // The same payment is stored under both keys, so the restore code finds it whichever key
        // it reads.
        outState.putSerializable("com.dortevik.extra.PAYAGAIN", this.payment);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.calendarInfo = (CalendarInfo) savedInstanceState.getSerializable("com.dortevik.extra.CALENDAR_INFO");

        // Both keys hold the same object written by onSaveInstanceState, so the mode choice here
        // gives the same payment either way.
        this.payment = isResubmit ? (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT")
                : isPayAgain ? (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYAGAIN")
                : (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");
        // After recreation, a batch still on the batch row gets its tap-to-edit handler and totals
        // back.
        if(batchField.getPayload() != null){
            amountField.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                    intent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                    intent.putExtra("com.dortevik.extra.PRENOTE", payment.isRecurring);
                    intent.putExtra("com.dortevik.extra.HOLD_ALL", payment.holdAll);
                    intent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                    intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                    startActivityForResult(intent, 2);
                }
            });

            DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_global_primarycellbackgroundcolor_txt, amountField);

            if(batchField.getPayload() != null) {
                String pad = "%s: %s\n%s: %s";
                // For example, an amount of 1250 and a fee of 3.5 give two lines: the credit label
                // with 1250 formatted, then the debit label with 3.5 formatted.
                String messageString = String.format(pad,
                        ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt),amountFormat.format(batchField.getPayload().amount),
                        ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt),amountFormat.format(batchField.getPayload().fee));

                this.amountField.setText(messageString);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // An OK result from the submit screen passes its result text upward and closes this
            // screen; any other result leaves the form open for edits.
            case 3: {
                if (resultCode == RESULT_OK) {

                    if(!isResubmit) {
                        final Intent resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                                data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        // A new or pay-again payment returns the text as SNACKBAR_TEXT with code
                        // 500; a resubmit returns it as RESULT_TEXT with code 2.
                        setResult(500, resultIntent);
                    } else {
                        final Intent resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.RESULT_TEXT", data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        setResult(2,resultIntent);
                    }

                    // Exit
                    this.finish();
                }
                break;
            }
            // Request 2 is the confirm screen opened in edit mode from the amount row; it returns
            // the possibly changed batch and its PRENOTE and HOLD_ALL flags.
            case 2: {
                if (resultCode == RESULT_OK) {
                    final PaymentRequest selectedBatchPayment = (PaymentRequest) data.getSerializableExtra("com.dortevik.extra.BATCH");
                    // PRENOTE is stored as isRecurring and HOLD_ALL as holdAll; the same extras
                    // are sent back when the confirm screen is reopened.
                    this.payment.isRecurring = data.getBooleanExtra("com.dortevik.extra.PRENOTE", false);
                    this.payment.holdAll = data.getBooleanExtra("com.dortevik.extra.HOLD_ALL", false);
                    this.batchField.validate();
                    this.batchField.setText(selectedBatchPayment.reference);
                    // The selected batch is written into the row's arguments under "payload" so
                    // later reads of the batch row get this batch.
                    this.batchField.getArguments().putSerializable("payload",selectedBatchPayment);
                    this.batchField.setText(selectedBatchPayment.reference);

                    String pad = "%s: %s\n%s: %s";
                    String messageString = String.format(pad,
                                                         ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt),amountFormat.format(selectedBatchPayment.amount),
                                                         ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt),amountFormat.format(selectedBatchPayment.fee));

                    this.amountField.setText(messageString);
                }
                break;
            }
            // Request 1 is the batch list; FenbeRiaSelectBatch relays the confirm screen's result
            // data unchanged, so the same extras are read here as for request 2.
            case 1: {
                if (resultCode == RESULT_OK) {
                    final PaymentRequest selectedBatchPayment = (PaymentRequest) data.getSerializableExtra("com.dortevik.extra.BATCH");
                    this.payment.isRecurring = data.getBooleanExtra("com.dortevik.extra.PRENOTE", false);
                    this.payment.holdAll = data.getBooleanExtra("com.dortevik.extra.HOLD_ALL", false);
                    this.batchField.setText(selectedBatchPayment.reference);
                    this.batchField.getArguments().putSerializable("payload",selectedBatchPayment);
                    this.batchField.validate();
                    this.batchField.setText(selectedBatchPayment.reference);
                    String pad = "%s: %s\n%s: %s";
                    String messageString = String.format(pad,
                            ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt),amountFormat.format(selectedBatchPayment.amount),
                            ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt),amountFormat.format(selectedBatchPayment.fee));

                    this.amountField.setText(messageString);
                    // After the first choice, tapping the amount row reopens the confirm screen in
                    // edit mode for this batch.
                    this.amountField.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                            intent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                            intent.putExtra("com.dortevik.extra.PRENOTE", payment.isRecurring);
                            intent.putExtra("com.dortevik.extra.HOLD_ALL", payment.holdAll);
                            intent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                            startActivityForResult(intent, 2);
                        }
                    });

                    DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_global_primarycellbackgroundcolor_txt, amountField);
                }
                break;
            }
            default: { super.onActivityResult(requestCode, resultCode, data); }
        }
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {


        // Initialize and assign ACH accounts as the offset account list
        this.accountSpinner.setItems(this.accounts);

        if(recurrenceEnabled) {
            // Populate the recurrence field's frequency and termination options
            if (this.isResubmit) {
                // A resubmit offers the frequencies allowed for this payment, while other modes
                // offer the session's full recurring list.
                this.recurrenceField.frequencySpinner.setItems(this.session.options.frequenciesFor(payment));
                this.recurrenceField.terminationSpinner.setItems(this.session.options.terminateConditions);
                this.recurrenceField.validators.add(new ValidationRule(1));
            } else {
                this.recurrenceField.frequencySpinner.setItems(this.session.options.recurringFrequencies);
                this.recurrenceField.terminationSpinner.setItems(this.session.options.terminateConditions);
                this.recurrenceField.validators.add(new ValidationRule(2));
            }
        }

        // If this is a re-submit, fill in the fields with prebuilt data
        if (this.isResubmit && initialLoad) {

            this.memoField.setText(this.payment.frequency);
            this.accountSpinner.setValue(App.sharedInstance.appConfig.findByCode(this.payment.status));
            this.paymentDateField.setDate(this.payment.dueDate);

            if(recurrenceEnabled) {
                this.recurrenceField.setValue(this.payment.approval);
                this.recurrenceField.updateMinEndDate(this.payment.dueDate);
            }

        } else if (this.isPayAgain && initialLoad) {
            memoField.setText(this.payment.frequency);
            accountSpinner.setValue(App.sharedInstance.appConfig.findByCode(this.payment.status));
            // Pay-again clears the date so a new one must be picked, yet it still bases the
            // earliest recurrence end on the old due date.
            this.paymentDateField.setDate(null);

            if(recurrenceEnabled) {
                this.recurrenceField.setValue(this.payment.approval);
                this.recurrenceField.updateMinEndDate(this.payment.dueDate);
            }
        }

        // Only originating IDs for the ACH_BATCH type are offered, and the spinner also allows no
        // selection.
        final List<OriginatingAccount> originatingIds = session.originatingFilter.originatingFor("ACH_BATCH");

        this.originatingIdSpinner.setItems(originatingIds);
        this.originatingIdSpinner.setNullable(true);

        // Selections go straight into payment.originatingAccount, unlike the offset account, which
        // is copied in collectPayment.
        this.originatingIdSpinner.getSelectionObservable().subscribe(account -> {
            payment.originatingAccount = account;
        });

        if(!isResubmit && !isPayAgain) {

            if (initialLoad) {
                // The prompt text is set only on the initial load, so a batch reference shown
                // later is not replaced by it.
                this.batchField.setText(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_batch_group_accesory_txt));
            }

            this.batchField.getView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaSelectBatch.class);
                            // Any required-batch error on the row is cleared when the list opens.
                            batchField.setErrorText(null);
                            startActivityForResult(intent, 1);
                        }
                    }
            );
        } else {
            // Resubmit and pay-again require payment.paymentRequest to be non-null; it comes from
            // the intent or saved payment, and the row is shown in the non-editable colour with no
            // batch picker.
            this.batchField.setText(this.payment.paymentRequest.reference );
            DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.batchField);
            if(this.batchField.getPayload() == null){
                // The payload is filled from the payment only when empty, so a batch already
                // edited through request 2 is kept.
                this.batchField.setPayload(this.payment.paymentRequest);
            }

            // A single originating ID is assigned automatically and its row hidden; otherwise the
            // row shows the payment's current ID.
            if(originatingIds.size() == 1){
                this.payment.originatingAccount = originatingIds.get(0);
                this.originatingIdSpinner.setRowVisibility(View.GONE);
            } else {
                this.originatingIdSpinner.setRowVisibility(View.VISIBLE);
                this.originatingIdSpinner.setValue(this.payment.originatingAccount);
            }

            DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_global_primarycellbackgroundcolor_txt, this.amountField);
            String pad = "%s: %s\n%s: %s";
            // This needs the batch payload set above, since amount and fee are read from it.
            String messageString = String.format(pad,
                    ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt),amountFormat.format(this.batchField.getPayload().amount),
                    ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt),amountFormat.format(this.batchField.getPayload().fee));

            this.amountField.setText(messageString);

            this.amountField.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                    intent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                    intent.putExtra("com.dortevik.extra.PRENOTE", payment.isRecurring);
                    intent.putExtra("com.dortevik.extra.HOLD_ALL", payment.holdAll);
                    intent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                    if (isResubmit) {
                        intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                    }
                    startActivityForResult(intent, 2);
                }
            });
        }
    }

    @Override
    public void onCallStartedExtras(
            final int service, final int responseCode, final Bundle extras)
    {
        super.onCallStartedExtras(service, responseCode, extras);

        // Progress dialogs are dismissed for every service before the response is handled.
        this.dismissProgressDialogs();

        // Handle responses
        switch (service) {
            // A 200 response for service 16 brings the calendar limits that enable the date
            // picker; a 201 shows its text in an error dialog.
            case 16: {
                // Check for successful response
                if (responseCode == 200) {
                    // Grab calendar information
                    this.calendarInfo = (CalendarInfo) extras.getSerializable(
                            "com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO");
                } else if (responseCode == 201) {
                    this.showErrorDialog(extras.getString("android.intent.extra.TEXT"),
                            true);
                }

                break;
            }
            case 26: {
                if (responseCode == 200) {
                    Payment paymentDetails = (Payment) extras.getSerializable("com.dortevik.intent.extra.PAYMENT");
                    // Only the line items are copied, into the existing payment's request, so the
                    // user's other fields stay as they are; payment.paymentRequest must already be
                    // set.
                    this.payment.paymentRequest.lineItems = paymentDetails.paymentRequest.lineItems;

                } else if (responseCode == 201) {
                    this.showErrorDialog(extras.getString("android.intent.extra.TEXT"),
                            true);
                }
                break;
            }
        }
    }

    /** Checks every row and scrolls to the first error (= validateForm); true when all rows are valid. */
    public boolean validate() {
        return validateForm();
    }
}
