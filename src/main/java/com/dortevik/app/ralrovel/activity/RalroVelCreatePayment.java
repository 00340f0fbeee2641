/*
 * Runs a payment entry form for one merchant and turns the input into a Payment.InvoiceBuilder.
 * buildRows creates the rows and connects them: the payment type spinner's observer turns date and
 * recurrence options on or off, and date clicks open the delivery calendar. The calendar comes
 * either from a new network request or from the request stored in
 * App.sharedInstance.appConfig.statusHolder.value. That session object also holds the frequency
 * lists, the payer and the draft builder that onDestroy saves and setInitialLoad restores.
 * setInitialLoad and the handlers rely on the fields that buildRows assigns. The Next button
 * validates the form, then opens the screen for the chosen method, or the submit screen when an
 * existing payment is being updated.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.DialogHelper;
import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import app.core.data.model.calendar.CalendarArgs;
import app.bank.client.model.calendar.CalendarInfo;
import e.f.f.j.payments.Payer;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;
import e.f.f.j.payments.StatementRequest;
import app.ui.util.UiHelper;
import app.ralrovel.dashboard.RalroVelDashboardFragment;
import app.navigation.PermissionType;
import app.image.ImageLoader;
import app.requests.RalrovelCalendarRequest;
import app.resources.ResourceResolver;
import app.permissions.PermissionChecker;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import io.form.widget.TextWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import app.calronex.spinner.NamedSpinnerItem;
import app.core.widgets.form.validation.DateFieldValidator;
import app.calronex.row.FormField;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.core.util.format.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * This activity displays the data entry screen of ralrovel. Contains requirements such as amount, method, date, note
 */
public class RalroVelCreatePayment extends FormActivity {

    /**
     * String identifier for the incomplete payment extra
     */
    public static final String INCOMPLETE_PAYMENT_EXTRA = RalroVelCreatePayment.class.getCanonicalName() + ".EXTRA_INCOMPLETE_PAYMENT";

    /**
     * String identifier for the payment to update when updating an existing payment
     */
    public static final String PAYMENT_TO_UPDATE_EXTRA = RalroVelDashboardFragment.class.getCanonicalName() + ".EXTRA_PAYMENT_TO_UPDATE";

    /**
     * The amount entry field
     */
    public CurrencyWidget amountField;

    /**
     * The date selection component
     */
    public DateComponent dateComponent;

    /**
     * The payment type selection spinner component
     */
    public SpinnerComponent<PaymentMethod> paymentTypeSpinner;

    /**
     * The payment type display component
     */
    public TextWidget<PaymentMethod> paymentTypeDisplay;

    /**
     * The recurrence schedule selection component
     */
    public RecurrenceEntryFragment recurrenceField;

    /**
     * The memo entry field
     */
    public EditTextWidget memoField;

    /**
     * The invoice # entry field
     */
    public EditTextWidget invoiceField;

    /**
     * The existing payment to update
     */
    public Payment existingPayment;

    /**
     * Flag of whether this activity is updating an existing payment
     */
    public boolean hasUpdateExtra;

    /**
     * Flag of whether or not this merchant supports recurring ach payments
     */
    public boolean supportsRecurringAch;

    /**
     * Flag of whether or not this merchant supports recurring credit card payments
     */
    public boolean supportsRecurringCc;


    /**
     * {@inheritDoc}
     */
    @Override
    public void buildRows() {
        // The layout must be set before any findViewById call; before this point those calls would
        // return null.
        setContentView(R.layout.ralrovel_v2_default_form);
        // rowContainer is assigned before the add...Row calls below place their rows.
        rowContainer = findViewById(R.id.entry_rows);

        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_create_payment_header_txt), false);
        // Get the merchant passed from the previous screen
        final Statement merchant = (Statement)getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);

        // Create the merchant info header
        findViewById(R.id.header).setBackgroundColor(ResourceResolver.instance.getColorValue(R.string.alias_io_form_row_background_color_txt));
        ((TextView)findViewById(R.id.merchant_name)).setText(merchant.name);
        ((TextView)findViewById(R.id.merchant_description)).setText(merchant.accountId);
        UiHelper.loadProfileImage((ImageView)findViewById(R.id.merchant_image), merchant.period);

        // Set visibility of favorite merchant icon based on merchant type
        ImageView favoriteIcon = ((ImageView)findViewById(R.id.favorite_icon));
        new ImageLoader().loadImage(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        // The favorite icon shows only when merchant.closed is true; otherwise it is GONE and
        // takes no space in the header.
        favoriteIcon.setVisibility(merchant.closed ? View.VISIBLE : View.GONE);

        // Check for incoming extras
        hasUpdateExtra = getIntent().hasExtra(PAYMENT_TO_UPDATE_EXTRA);
        // existingPayment stays null unless the update extra is present; setInitialLoad reads it
        // only on the hasUpdateExtra branch.
        existingPayment = hasUpdateExtra ? (Payment)getIntent().getSerializableExtra(PAYMENT_TO_UPDATE_EXTRA) : null;

        // Invoice field
        invoiceField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymentinvoicelabel_txt), "invoice", RowType.NUMBER_GENERIC);
        // The invoice number is optional; the memo is made optional in the same way further down.
        invoiceField.setRequired(false);

        // Payment Type spinner
        paymentTypeSpinner = addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymenttypelabel_txt), "type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // A nullable spinner can hold no selection; the observer below locks the date while
        // nothing is chosen.
        paymentTypeSpinner.setNullable(true);

        // Payment Type display
        paymentTypeDisplay = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymenttypelabel_txt), "type_non_edit");
        // This read-only row shows the method when an existing payment is updated; setInitialLoad
        // hides whichever of this row or the spinner is not used.
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, paymentTypeDisplay);

        // Amount field
        amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_amount_label_txt), "amount");

        // Date field
        dateComponent = addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymentdatelabel_txt), "date");

        // Recurrence field
        recurrenceField = addSimpleRow("recurrence");
        // When recurrence is switched off in the config, the row starts hidden; the CC and ACH
        // branches of the observer can still make it visible for a merchant that lists recurring
        // methods.
        if (!App.sharedInstance.appConfig.statusHolder.value.recurrenceEnabled)
            recurrenceField.setContentVisibility(View.GONE);
        FormField recurrenceFormField = recurrenceField;
        // The recurrence row is validated against the date currently held by dateComponent.
        recurrenceFormField.validators.add(new DateFieldValidator(dateComponent));

        // Memo field
        memoField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_note_label_txt), "memo", RowType.NOTE);

        // Region Observers
        paymentTypeSpinner.getSelectionObservable().subscribe((selectedPayMethod) -> {

            // Each new selection first re-enables the date, so a lock set by an earlier RDC or CC
            // choice does not carry over.
            dateComponent.setEnabledState(true);

            if (selectedPayMethod == null && paymentTypeSpinner.isViewShown()) {
                dateComponent.setEnabledState(false);
            }

            // A hidden spinner (update mode) or an empty selection stops here and leaves the
            // recurrence row as it was.
            if (selectedPayMethod == null || !paymentTypeSpinner.isViewShown())
                return;

            dateComponent.setEnabledState(true);

            // Only CC, ACH and RDC get their own handling; any other value just hides the
            // recurrence row.
            switch (selectedPayMethod) {

                case CC:

                    // For CC without RECURRING_CC support, the date is normally forced to today
                    // and locked. The one exception is when recurrence is enabled and the date is
                    // not editable. Example: recurrenceEnabled true and dateEditable false reach
                    // the first break, so the date keeps its value and stays enabled.
                    if (!supportsRecurringCc) {
                        recurrenceField.setContentVisibility(View.GONE);
                        if (App.sharedInstance.appConfig.statusHolder.value.recurrenceEnabled
                                && !App.sharedInstance.appConfig.statusHolder.value.dateEditable)
                            break;
                        // One-time Payments are ALWAYS present date
                        dateComponent.setDate(Calendar.getInstance().getTime());
                        dateComponent.setEnabledState(false);
                        break;
                    }

                    recurrenceField.setContentVisibility(View.VISIBLE);
                    // The config list is copied so that addOneTimeOption inserts into this copy
                    // and not into the shared session list. CC uses frequencies, ACH uses
                    // recurringFrequencies.
                    List<Frequency> frequencyOptionsCc = new ArrayList<>(
                            App.sharedInstance.appConfig.statusHolder.value.frequencies);
                    addOneTimeOption(frequencyOptionsCc);
                    recurrenceField.frequencySpinner.setItems(frequencyOptionsCc);

                    break;

                case ACH:
                    if (!supportsRecurringAch) {
                        recurrenceField.setContentVisibility(View.GONE);
                    } else {
                        recurrenceField.setContentVisibility(View.VISIBLE);
                        List<Frequency> frequencyOptionsAch = new ArrayList<>(
                                App.sharedInstance.appConfig.statusHolder.value.recurringFrequencies);
                        addOneTimeOption(frequencyOptionsAch);
                        recurrenceField.frequencySpinner.setItems(frequencyOptionsAch);
                    }
                    // Clear the selected date if the calendar does not offer it
                    final StatementRequest statementRequest =
                            App.sharedInstance.appConfig.statusHolder.value.request;

                    // Besides a date that the calendar does not list, this also clears any chosen
                    // date when no calendar has been loaded yet (request is null) or the calendar
                    // has no key list. The user then has to pick a date again through the
                    // calendar.
                    if (dateComponent.getDate() != null) {
                        if (statementRequest == null ||
                                statementRequest.account.availableDateKeys == null ||
                                !statementRequest.account.availableDateKeys.contains(DateFormatter.toDateKey(dateComponent.getValue()))) {
                            dateComponent.setDate(null);
                        }
                    }
                    break;

                case RDC:
                    // RDC always uses today's date, locked, with no recurrence.
                    dateComponent.setDate(Calendar.getInstance().getTime());
                    dateComponent.setEnabledState(false);
                    recurrenceField.setContentVisibility(View.GONE);
                    break;

                default:
                    recurrenceField.setContentVisibility(View.GONE);
            }
        });

        // The calendar data is fetched only on the first click. After that, the request cached in
        // the session opens the calendar directly. The network reply is handled in
        // onCallStartedExtras, which opens the same calendar on success.
        dateComponent.clickListeners.add((view) -> {

            final StatementPreferences statementPreferences =
                    App.sharedInstance.appConfig.statusHolder.value;

            // Request the calendar data if it has not been loaded yet
            if (statementPreferences.request == null) {
                // The merchant is read again from the intent rather than captured from buildRows.
                callHandler.sendRequest(false, new RalrovelCalendarRequest(
                        (Statement)getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT)), false);
            }
            // Else open calendar without network request
            else {
                onEformChanged(statementPreferences.request);
            }
        });

        memoField.setRequired(false);

        // A copy of the merchant's method list is used, so retainAll below does not change
        // merchant.transactions.
        List<PaymentMethod> paymentMethods = new ArrayList<>(merchant.transactions);

        // The recurring-support flags are read before filtering, so they reflect every method the
        // merchant lists, whatever SUPPORTED_METHODS keeps.
        supportsRecurringAch = paymentMethods.contains(PaymentMethod.RECURRING_ACH);
        supportsRecurringCc = paymentMethods.contains(PaymentMethod.RECURRING_CC);

        // Filter list to only show supported payment methods
        paymentMethods.retainAll(PaymentMethod.SUPPORTED_METHODS);

        // The items are set last, after the support flags, so any selection the observer handles
        // already sees those flags.
        paymentTypeSpinner.setItems(paymentMethods);
    }

    /**
     * @return a completed Payment.InvoiceBuilder existing payment or built from current screen input
     */
    public final Payment.InvoiceBuilder buildPaymentRequest() {

        // The payer from the user-info extra takes precedence; without that extra, the session
        // payer is used.
        final Payer incomingPayer = getIntent().hasExtra(RalroVelCreateUserInfo.USER_INFO_EXTRA) ?
                (Payer)getIntent().getSerializableExtra(RalroVelCreateUserInfo.USER_INFO_EXTRA) :
                App.sharedInstance.appConfig.statusHolder.value.payer;

        // In update mode the builder starts from the payment in the intent. Only amount, memo,
        // date and schedule are overwritten; invoice number, payer and method keep their original
        // values.
        if (hasUpdateExtra) {

            Payment.InvoiceBuilder existingPaymentBuilder =
                    ((Payment)getIntent().getSerializableExtra(PAYMENT_TO_UPDATE_EXTRA)).toBuilder();
            existingPaymentBuilder.amount = amountField.getAmount();
            existingPaymentBuilder.description = memoField.getValue();
            existingPaymentBuilder.date = dateComponent.getValue();
            RecurringSchedule recurrence;
            // A hidden recurrence row yields a one-time schedule: id "OneTime", literal label "One
            // Time", repeating set to true, and null as the second RecurringSchedule argument.
            if (recurrenceField.isViewShown()) {
                recurrence = recurrenceField.getValue();
            } else {
                NamedId.NamedIdBuilder oneTimeId = new NamedId.NamedIdBuilder();
                oneTimeId.identifier = new AccountId("OneTime");
                oneTimeId.label = "One Time";
                Frequency.FrequencyBuilder oneTimeFrequency = new Frequency.FrequencyBuilder(oneTimeId);
                oneTimeFrequency.repeating = true;
                recurrence = new RecurringSchedule(new Frequency(oneTimeFrequency), null);
            }
            existingPaymentBuilder.schedule = recurrence;

            return existingPaymentBuilder;
        }

        // For a new payment, every field is taken from the form and the merchant extra.
        final Payment.InvoiceBuilder paymentBuilder = new Payment.InvoiceBuilder();
        paymentBuilder.payer = incomingPayer;
        paymentBuilder.statement = (Statement)getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);
        paymentBuilder.invoiceNumber = invoiceField.getValue();
        paymentBuilder.amount = amountField.getAmount();
        paymentBuilder.description = memoField.getValue();
        paymentBuilder.date = dateComponent.getValue();
        RecurringSchedule recurrence;
        if (recurrenceField.isViewShown()) {
            recurrence = recurrenceField.getValue();
        } else {
            NamedId.NamedIdBuilder oneTimeId = new NamedId.NamedIdBuilder();
            oneTimeId.identifier = new AccountId("OneTime");
            oneTimeId.label = "One Time";
            Frequency.FrequencyBuilder oneTimeFrequency = new Frequency.FrequencyBuilder(oneTimeId);
            oneTimeFrequency.repeating = true;
            recurrence = new RecurringSchedule(new Frequency(oneTimeFrequency), null);
        }
        paymentBuilder.schedule = recurrence;


        // With no selected method, the builder is returned without a method set.
        final PaymentMethod paymentMethod = paymentTypeSpinner.getValue();

        if (paymentMethod == null) {
            return paymentBuilder;
        }

        // Each listed value is copied as is; any value not listed ends up as ACH.
        switch (paymentMethod) {

            case RDC:
                paymentBuilder.method = PaymentMethod.RDC;
                break;
            case CC:
                paymentBuilder.method = PaymentMethod.CC;
                break;
            case RECURRING_CC:
                paymentBuilder.method = PaymentMethod.RECURRING_CC;
                break;
            case RECURRING_ACH:
                paymentBuilder.method = PaymentMethod.RECURRING_ACH;
                break;
            case ACH:
            default:
                paymentBuilder.method = PaymentMethod.ACH;
                break;
        }

        return paymentBuilder;
    }

    /**
     * Opens the screen for the selected payment method, or the submit screen when updating a payment
     */
    public void launchNextActivity() {

        final Payer payerInfo = getIntent().hasExtra(RalroVelCreateUserInfo.USER_INFO_EXTRA) ?
                (Payer)getIntent().getSerializableExtra(RalroVelCreateUserInfo.USER_INFO_EXTRA) :
                App.sharedInstance.appConfig.statusHolder.value.payer;

        Intent intent;

        // An update goes straight to the submit screen with a built Payment and the update flag
        // set to true, skipping the method screens.
        if (hasUpdateExtra) {
            intent = new Intent(this, RalroVelSubmitPayment.class);
            intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", buildPaymentRequest().build());
            intent.putExtra(RalroVelSubmitPayment.EXTRA_IS_UPDATE_KEY, true);
        }
        else {
            // Recurring variants share the screen of their plain method; an unlisted value opens
            // the ACH screen.
            switch (paymentTypeSpinner.getValue()) {
                case ACH:
                case RECURRING_ACH:

                    intent = new Intent(this, RalroVelCreateAch.class);

                    break;
                case CC:
                case RECURRING_CC:
                    intent = new Intent(this, RalroVelCreateCreditCard.class);
                    break;

                case RDC:
                    // RDC needs the camera and storage permission. If it is missing, nothing
                    // launches here; onRequestPermissionsResult resumes the flow once the
                    // permission is granted.
                    if (!PermissionChecker.checkPermission(
                            this, PermissionType.CAMERA_AND_STORAGE, R.id.btn_ralrovel_new_payment)) {
                        return;
                    }
                    intent = new Intent(this, RalroVelCreateRdc.class);
                    break;
                default:
                    intent = new Intent(this, RalroVelCreateAch.class);
                    break;
            }

            // New payments pass the builder itself, not a built Payment, under
            // INCOMPLETE_PAYMENT_EXTRA.
            intent.putExtra(INCOMPLETE_PAYMENT_EXTRA, buildPaymentRequest());
        }

        // The merchant is forwarded on both paths.
        intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT));

        // onActivityResult matches on request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * Adds the one time frequency option to the provided list of frequency option
     *
     * @param frequencyOptions the list of frequencies to add to
     */
    public final void addOneTimeOption(List<Frequency> frequencyOptions) {

        // An existing one-time entry stops the insertion, so calling this twice never adds a
        // duplicate.
        for (final Frequency freq : frequencyOptions) {
            if (freq.oneTime) {
                return;
            }
        }

        NamedId.NamedIdBuilder oneTimeId = new NamedId.NamedIdBuilder();
        oneTimeId.identifier = new AccountId("OneTime");
        // This label comes from resources, while buildPaymentRequest uses the literal "One Time"
        // for its hidden-row schedule.
        oneTimeId.label = ResourceResolver.instance.getTextValue(R.string.alias_io_form_one_time_frequency_label_txt);
        Frequency.FrequencyBuilder oneTimeFrequency = new Frequency.FrequencyBuilder(oneTimeId);
        oneTimeFrequency.repeating = true;
        // The entry goes to index 0 so it appears first. Example: [Weekly, Monthly] becomes
        // [OneTime, Weekly, Monthly].
        frequencyOptions.add(0, new Frequency(oneTimeFrequency));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton) {

        UiHelper.setPositiveFooterButton(doneButton, ResourceResolver.instance.getTextValue(R.string.alias_global_nextbutton_txt));

        doneButton.setOnClickListener(view -> {
            // The next screen opens only when scrollToFirstError returns true.
            if (scrollToFirstError()) {
                launchNextActivity();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Keep the entered payment as a draft in the session
        App.sharedInstance.appConfig.statusHolder.value.fallbackInvoiceBuilder =
                buildPaymentRequest();
        // The draft saved above is read back by setInitialLoad as cachedBuilder when the screen
        // opens again without an update extra.
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The shared permission handler runs for every request code before the check below.
        PermissionChecker.handlePermissionResult(this, requestCode, permissions, grantResults);
        // Continue once the asked permissions are granted (the camera alone from Android 10)
        if (PermissionType.values()[requestCode].ordinal() == 6
                && PermissionChecker.isGranted(this, PermissionType.CAMERA_AND_STORAGE)) {
            // This is the same gate as the Next button, so after granting the permission the user
            // does not need to tap Next again.
            if (scrollToFirstError()) {
                launchNextActivity();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(int callId, int resultCode, Bundle resultExtras) {
        // The superclass handles the result first; only callId 9 is handled here.
        super.onCallStartedExtras(callId, resultCode, resultExtras);

        // Result of the calendar data request
        if (callId == 9) {
            switch (resultCode) {
                case 200:
                    // At this point the session holds the calendar request, so the calendar opens
                    // from it.
                    onEformChanged((App.sharedInstance.appConfig.statusHolder.
                            value).request);
                    break;

                case 201:
                    // The error text comes from the result extras; any other result code is
                    // ignored.
                    showErrorDialog(resultExtras.getString(Intent.EXTRA_TEXT), false);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitialLoad(boolean successful) {

        // Setup Frequency and Termination options
        List<Frequency> frequencyOptions = new ArrayList<>((App.sharedInstance.
                appConfig.statusHolder.value).frequencies);
        // The frequency spinner starts with the CC-style frequencies list plus one-time; choosing
        // ACH later replaces it with recurringFrequencies.
        addOneTimeOption(frequencyOptions);
        recurrenceField.frequencySpinner.setItems(frequencyOptions);
        // Termination types come straight from the config, with no one-time entry added.
        recurrenceField.terminationTypeSpinner.setItems((App.sharedInstance.
                appConfig.statusHolder.value).terminationTypes);

        // After an unsuccessful load, only the spinners are filled; the form is not populated.
        if (successful) {

            // Check for an existing payment that was incomplete or saved
            final Payment.InvoiceBuilder cachedBuilder =
                    App.sharedInstance.appConfig.statusHolder.value.fallbackInvoiceBuilder;

            // Update mode shows the method read-only. RECURRING_CC and RECURRING_ACH are shown as
            // plain CC and ACH with getName; any other method shows its own methodLabel.
            if (hasUpdateExtra) {
                paymentTypeSpinner.setContentVisibility(View.GONE);
                populateForm(existingPayment.toBuilder(), true);
                invoiceField.setText(existingPayment.invoiceNumber);
                // The invoice number of an existing payment cannot be edited.
                invoiceField.setEditable(false);
                //Display payment type
                if (existingPayment.method == PaymentMethod.RECURRING_CC) {
                    paymentTypeDisplay.setValue(PaymentMethod.CC);
                    paymentTypeDisplay.setText(PaymentMethod.CC.getName());
                }
                else if (existingPayment.method == PaymentMethod.RECURRING_ACH) {
                    paymentTypeDisplay.setValue(PaymentMethod.ACH);
                    paymentTypeDisplay.setText(PaymentMethod.ACH.getName());
                }
                else {
                    paymentTypeDisplay.setValue(existingPayment.method);
                    paymentTypeDisplay.setText(existingPayment.methodLabel);
                }
                //Hide selection spinner
                paymentTypeSpinner.setContentVisibility(View.GONE);
                amountField.setAmount(existingPayment.amount);
                dateComponent.setValue(existingPayment.date);
                dateComponent.setEnabledState(true);
                recurrenceField.setValue(existingPayment.schedule);
                if (existingPayment.description != null) {
                    memoField.setText(existingPayment.description);
                }
                // The recurrence row is shown only when the existing payment uses a recurring
                // method.
                if (existingPayment.method == PaymentMethod.RECURRING_ACH ||
                        existingPayment.method == PaymentMethod.RECURRING_CC) {
                    recurrenceField.setContentVisibility(View.VISIBLE);
                } else {
                    recurrenceField.setContentVisibility(View.GONE);
                }
            } else {
                // New-payment mode uses the spinner, so the read-only type row is hidden.
                paymentTypeDisplay.setContentVisibility(View.GONE);
                // Hide Recurrence component on initial load
                recurrenceField.setContentVisibility(View.GONE);
                // Populate the form with the cached data
                if (cachedBuilder != null) {
                    // The draft saved in onDestroy refills the form, including the spinner
                    // selection when it has a method.
                    populateForm(cachedBuilder, false);
                }
            }
        }
    }

    /**
     * Opens the delivery calendar for picking the payment date
     *
     * @param statementRequest {@link StatementRequest} holding the merchant's calendar data
     */
    public final void onEformChanged(StatementRequest statementRequest) {

        final CalendarArgs calendarArgs = new CalendarArgs();
        // statementRequest must not be null, because its account is read right away; both callers
        // pass the request cached in the session.
        final CalendarInfo calendarInfo = statementRequest.account;

        // Only plain ACH uses the merchant's calendar; RECURRING_ACH and every other method open a
        // calendar starting today. A null availableDateKeys is treated as a calendar that lists no
        // available days.
        if (paymentTypeSpinner.getValue() == PaymentMethod.ACH) {
            final Date startDateAsDate = calendarInfo.startDate;
            final Date endDateAsDate = calendarInfo.endDate;
            // ACH payments follow the merchant's calendar
            calendarArgs.title = calendarInfo.title;
            calendarArgs.subtitle = calendarInfo.subtitle;
            calendarArgs.reference = calendarInfo.reference;

            // A date already picked is kept as the selection. Otherwise a missing startDate falls
            // back to now plus 86,400,000 ms. Example: called at 09:00 Monday, the selection
            // becomes 09:00 Tuesday.
            if (dateComponent.getDate() != null) {
                calendarArgs.setSelectedDate(dateComponent.getDate());
            } else {
                // Default to the start date, or one day from now
                calendarArgs.selectedDate = startDateAsDate != null ? calendarArgs.convertDate(startDateAsDate)
                        : calendarArgs.convertDate(new Date(Calendar.getInstance().getTime().getTime() + 86400000L));
            }

            // End and start bounds are set only when the calendar provides them; otherwise
            // CalendarArgs keeps its defaults.
            if (endDateAsDate != null) {
                calendarArgs.endDate = calendarArgs.convertDate(endDateAsDate);
            }
            if (startDateAsDate != null) {
                calendarArgs.startDate = calendarArgs.convertDate(startDateAsDate);
            }

            // The keys are copied into a new set, so the dialog arguments do not share the list
            // held in the session.
            calendarArgs.availableDays = calendarInfo.availableDateKeys != null
                    ? new HashSet<>(calendarInfo.availableDateKeys) : new HashSet<>();
        } else {
            // Other payment methods start from the current date
            calendarArgs.setSelectedDate(Calendar.getInstance().getTime());
            // Non-ACH calendars get today as both the selection and the minimum, with no end date
            // or list of available days.
            calendarArgs.setMinimumDate(Calendar.getInstance().getTime());
        }

        // Setup Delivery Calendar object
        final DeliveryCalendarDialog deliveryCalendar = new DeliveryCalendarDialog();
        deliveryCalendar.setArguments(calendarArgs.toBundle());
        // The picked date is written back to the form, and the recurrence row's minimum end date
        // moves with it.
        deliveryCalendar.dateSelectedListener = d -> {
            dateComponent.setDate(d);
            // Update recurrence to have proper minimum end date
            if (recurrenceField != null) {
                recurrenceField.updateMinEndDate(d);
            }
        };

        // Show calendar as a dialog over the current activity
        deliveryCalendar.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    /**
     * Populates form with the provided {@link Payment.InvoiceBuilder} data
     *
     * @param builder {@link Payment.InvoiceBuilder} to populate form with
     */
    public final void populateForm(Payment.InvoiceBuilder builder, boolean initLoad) {

        // The invoice number is always set from the builder.
        invoiceField.setText(builder.invoiceNumber);

        // With initLoad true, the invoice is locked and the read-only type row is filled, mapping
        // recurring methods to their plain names. With initLoad false, only the spinner selection
        // is set, and only when the builder has a method.
        if (initLoad) {
            dateComponent.setEnabledState(true);
            invoiceField.setEditable(false);
            //Display payment type
            if (builder.method == PaymentMethod.RECURRING_CC) {
                paymentTypeDisplay.setValue(PaymentMethod.CC);
                paymentTypeDisplay.setText(PaymentMethod.CC.getName());
            }
            else if (builder.method == PaymentMethod.RECURRING_ACH) {
                paymentTypeDisplay.setValue(PaymentMethod.ACH);
                paymentTypeDisplay.setText(PaymentMethod.ACH.getName());
            }
            else {
                paymentTypeDisplay.setValue(builder.method);
                paymentTypeDisplay.setText(builder.methodLabel);
            }
        } else if (builder.method != null) {
            paymentTypeSpinner.setValue(builder.method);
        }

        // Amount, date and schedule are set even when they are null. The memo is set only when
        // non-null, so existing memo text stays otherwise.
        amountField.setAmount(builder.amount);
        dateComponent.setValue(builder.date);
        recurrenceField.setValue(builder.schedule);

        if (builder.description != null)
            memoField.setText(builder.description);

        // Display recurrence containers if recurring already
        if (builder.method == PaymentMethod.RECURRING_ACH || builder.method == PaymentMethod.RECURRING_CC) {
            // Recurrence visibility follows the builder's method alone, not the merchant's support
            // flags.
            recurrenceField.setContentVisibility(View.VISIBLE);
        } else {
            recurrenceField.setContentVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScrollView getScrollView() {
        // Both views come from the layout set in buildRows.
        return (ScrollView)findViewById(R.id.scroll_view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton)findViewById(R.id.btn_next);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the launch from launchNextActivity. Its result is always passed back to
        // this screen's caller. On RESULT_OK this screen closes too, so a success unwinds the
        // whole flow; any other result keeps the form open for edits.
        switch (requestCode) {

            case 1:
                setResult(resultCode, data);
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                // Other request codes are left to FormActivity.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
