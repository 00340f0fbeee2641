/*
 * Builds and runs the form that creates a bill payment or edits a saved one. buildForm lays out
 * the rows in two containers. setInitialLoad fills the spinners from the shared profile config and
 * wires their selection observers; in edit mode it also copies the saved payment into the rows and
 * locks fields. A payee or frequency change clears the delivery state. The start-date row fetches
 * a delivery calendar through submit, and onCallStartedExtras stores the result and can open the
 * calendar dialog. deliveryOption and calendarData are shared by the dialog callbacks, the network
 * results and the saved instance state. The done button validates the form, packs every value into
 * an Intent for BillPayIpaySubmitPayment, and a result of 1 from that screen is passed back before
 * this one finishes.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.number.NumberComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentTransaction;

import app.util.DialogHelper;
import e.f.f.j.account.AccountSummary;
import app.core.api.model.billpay.Account;
import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayIpayDeliveryDay;
import app.core.api.model.billpay.BillPayIpayFrequency;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.billpay.DeliveryInfo;
import app.core.api.model.billpay.Frequency;
import app.core.api.model.billpay.PaymentRequest;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;
import app.core.api.model.option.NamedOption;
import app.ui.util.UiHelper;
import app.requests.LoadBillPayRequest;
import app.requests.SubmitRequest;
import app.resources.ResourceResolver;
import app.core.util.format.DateFormatter;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import io.form.widget.TextWidget;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.core.widgets.form.validation.FieldValidator;
import app.core.ioform.common.SpinnerOptions;
import rx.functions.Action1;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Form activity for creating or editing an iPay bill payment.
 */
public class BillPayIpayCreatePayment extends FormActivity {

    /** The next-only flag passed on to the submit screen */
    public boolean nextOnly;

    /** True when this is a modification of a payment */
    public boolean resubmit;

    /** The calendar data */
    public CalendarData calendarData;

    /** The delivery option */
    public DeliveryOption deliveryOption;

    /** The payment being modified or viewed */
    public BillPayment payment;

    /** The start date input */
    public DateComponent startDateComponent;

    /** The end date input */
    public DateComponent endDateComponent;

    /** The linear layout for the frequency parameters */
    public LinearLayout frequencyParamLayout;

    /** The delivery line a */
    public TextView deliveryLineA;

    /** The delivery line b */
    public TextView deliveryLineB;

    /** The date format */
    public final DateFormat dateFormat = DateFormatter.getDisplayFormat();

    /** The calendar fragment */
    public final DeliveryCalendarDialog calendarFragmentInstance = new DeliveryCalendarDialog();

    //region Widgets
    /** The from account */
    public SpinnerComponent<AccountSummary> accountSpinner;

    /** The payee */
    public SpinnerComponent<BillPayIpayPayee> payeeSpinner;

    /** The payee read only */
    public TextWidget<BillPayIpayPayee> payeeReadOnly;

    /** The frequency */
    public SpinnerComponent<Frequency> frequencySpinner;

    /** The number of payments EditText */
    public NumberComponent recurringCountComponent;

    /** The amount */
    public CurrencyWidget amountComponent;

    /** The BillPay recurrence spinner */
    public SpinnerComponent<NamedOption> recurrenceSpinner;

    /** The frequency option spinner */
    public List<SpinnerComponent<BillPayIpayDeliveryDay>> frequencyOptionSpinners;

    /** The deliveryDate read only */
    public TextWidget<Date> deliveryDateReadOnly;

    /** The payment type read only */
    public TextWidget      paymentTypeReadOnly;

    /** The frequency read only */
    public TextWidget      frequencyReadOnly;

    /** The text input for the memo */
    public EditTextWidget  memoComponent;
    //endregion

    //region State Management
    @Override
    public void buildForm() {
        // Inflating the layout must come first, because every findViewById below looks inside it.
        setContentView(R.layout.billpayipay_create_payment);
        // This group later becomes the parent of the per-frequency option spinners that
        // buildFrequencyOptions adds.
        frequencyParamLayout = (LinearLayout) findViewById(R.id.frequencyParamOptionsGroup);
        deliveryLineA = (TextView)findViewById(R.id.delivery_option_line_a);
        deliveryLineA.setTextColor(
                ResourceResolver.instance.getAlphaColor(R.string.alias_dashboard_accountnamecolor_txt));
        deliveryLineB = (TextView)findViewById(R.id.delivery_option_line_b);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_dashboard_accountnamecolor_txt, deliveryLineB);
        // The config is read once here; its deliverByDateModel flag picks the labels of the
        // start-date and delivery-date rows below.
        final BillPayConfig config = App.sharedInstance.appConfig.profile.value;
        // Both delivery lines start hidden. Later setText calls fill them but never change their
        // visibility.
        deliveryLineA.setVisibility(View.GONE);
        deliveryLineB.setVisibility(View.GONE);
        // The add...Row calls that follow use rowContainer as their parent, so these rows go into
        // main_root until the container is switched.
        rowContainer = (ViewGroup) findViewById(R.id.main_root);

        accountSpinner = addAccountSpinner(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_from_txt),
                "acount_entry", SpinnerOptions.ButtonStyle.NONE);
        // Accounts match when their account numbers are equal. A null on either side never
        // matches, not even two nulls.
        accountSpinner.comparator = (x, y) -> x != null && y != null && x.getAccountNumber().equals(y.getAccountNumber());
        payeeSpinner = addPayeeSpinner(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_to_txt),
                "payee_entry", SpinnerOptions.ButtonStyle.NONE);
        // Payees match by id. A null on either side never matches.
        payeeSpinner.comparator = (x, y) -> x != null && y != null && x.id.equals(y.id);
        // The read-only payee row is shown in place of the spinner when editing; see the
        // visibility swap near the end of setInitialLoad.
        payeeReadOnly = addReadOnlyRow(
                ResourceResolver.instance.getTextValue(R.string.alias_raltevia_create_payment_label_to_txt),
                "payee_non_edit");
        payeeReadOnly.setEntryType(RowType.TO_ACCOUNT);
        DialogHelper.applyWidgetColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, payeeReadOnly);
        paymentTypeReadOnly = addReadOnlyRow(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_payment_type_txt),
                "payment_type_non_edit");
        DialogHelper.applyWidgetColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, paymentTypeReadOnly);
        amountComponent = addAmountRow(
                ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
                "amount_entry");
        // The frequency spinner has a read-only twin below. The twin is shown instead for a
        // one-time payment that cannot be turned recurring.
        frequencySpinner = addSpinnerRow(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                "frequency_entry", new NamedSpinnerItem(), RowType.RECURRENCE);
        frequencyReadOnly = addReadOnlyRow(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                "frequency_non_edit");
        DialogHelper.applyWidgetColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, frequencyReadOnly);
        frequencyReadOnly.setEntryType(RowType.RECURRENCE);

        // From here on, rows are added to secondary_root instead of main_root.
        rowContainer = (ViewGroup) findViewById(R.id.secondary_root);

        // With the delivered-by model the user picks the date the payment must arrive. Otherwise
        // the user picks the delivery date directly.
        startDateComponent = addDateRow(
                config.deliveryInfo.deliverByDateModel
                        ? ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt)
                        : ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_delivery_date_label_txt),
                "start_date");
        // With no calendar loaded yet, the click requests one with next set; the tag-10 response
        // then opens the dialog. If a calendar is already held, the dialog opens at once.
        startDateComponent.clickListeners.add(v -> {

            UiHelper.getInstanceOrDefault().logInteraction(1302);
            if (App.sharedInstance.appConfig.profile.value.deliveryInfo.deliverByDateModel
                    ? calendarData == null
                    : calendarData == null) {
                submit(true);
            } else {
                showCalendarDialog();
            }
        });

        // In the delivered-by model this row shows the estimated send date, otherwise the delivery
        // date. It only becomes visible once a delivery option or saved payment supplies a date.
        deliveryDateReadOnly = addReadOnlyRow(
                config.deliveryInfo.deliverByDateModel
                        ? ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt)
                        : ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_delivery_date_txt),
                "delivery_date_non_edit");
        recurrenceSpinner = addSpinnerRow(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_recurrence_txt),
                "recurrence_entry", new NamedSpinnerItem(), RowType.BLANK);

        //-- Add the number of payments row unless it already exists
        String countLabel = ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_number_of_payments_txt);
        // This row is added by hand rather than through a helper. Its tag is recorded, and a
        // fragment already restored under that tag is reused, so recreating the activity does not
        // add a second count row.
        int containerId = rowContainer.getId();
        rowManager.tags.add("recurring_count_entry");
        NumberComponent countComponent = (NumberComponent) rowManager.fragmentManager.findFragmentByTag("recurring_count_entry");
        if (countComponent == null) {
            countComponent = new NumberComponent();
            Bundle arguments = new Bundle();
            arguments.putString("widget_label", countLabel);
            arguments.putSerializable("entry_type", RowType.BLANK);
            countComponent.setArguments(arguments);
            FragmentTransaction transaction = rowManager.fragmentManager.beginTransaction();
            transaction.add(containerId, countComponent, "recurring_count_entry");
            transaction.commit();
        }
        // A fragment commit runs later. Executing pending transactions attaches the count fragment
        // now, so the calls below act on a live component.
        rowManager.fragmentManager.executePendingTransactions();
        recurringCountComponent = countComponent;

        // The end-date row goes through rowManager directly, using the current container id, which
        // is secondary_root at this point.
        endDateComponent = rowManager.addDateComponent(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_end_date_txt),
                "end_date", RowType.BLANK, rowContainer.getId());
        // The end date can only be picked after a start date. The calendar's minimum is the start
        // date, so the end cannot come before it. Without a start date, validating the start row
        // shows its error instead.
        endDateComponent.clickListeners.add(v -> {
            if(startDateComponent.getPayload() != null) {
                CalendarArgs calendarReqInfo = new CalendarArgs();
                calendarReqInfo.setMinDate(startDateComponent.getPayload());
                calendarReqInfo.setSelectedDate(endDateComponent.getPayload());

                calendarFragmentInstance.setArguments(calendarReqInfo.toBundle());

                // The dialog instance is shared with the start-date calendar, so the end-date
                // handler is assigned again on every click before showing.
                calendarFragmentInstance.dateSelectedListener = date -> {
                    UiHelper.getInstanceOrDefault().logInteraction(1175);
                    endDateComponent.setDate(date);
                };

                // A dialog still on screen is dismissed before it is shown again, so it is never
                // shown twice at once.
                if (calendarFragmentInstance.isVisible()) {
                    calendarFragmentInstance.dismiss();
                }
                calendarFragmentInstance.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
            }
            else{
                startDateComponent.validate();
            }
        });

        // The count must be at least 2. Null, 0 and 1 are all invalid; for example, entering 1
        // makes isInvalid return true and the row shows its error text.
        recurringCountComponent.validators.add(new FieldValidator<Number>() {
            @Override
            public boolean isInvalid(Number input) {
                return input == null || (input.intValue() < 2);
            }

            @Override
            public void showError(View view) {
                ((TextInputLayout) view).setError(ResourceResolver.instance
                        .getTextValue(R.string.alias_billpayipay_create_payment_accessory_number_of_payments_txt));
            }
        });

        // The memo row is later marked as not required in setInitialLoad.
        memoComponent = addTextRow(
                ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_memo_txt),
                "note_entry", RowType.NOTE);
    }


    /**
     * Set whether the date is enabled or not.
     *
     * The date is enabled only once a payee and a frequency are selected.
     */
    public final void updateDateEnabled() {
        // Without both a payee and a frequency, the start date is disabled and also cleared. A
        // date chosen for an earlier payee or frequency therefore does not survive into the new
        // choice.
        if (payeeSpinner.getValue() == null || frequencySpinner.getValue() == null) {
            startDateComponent.setEnabledState(false);
            startDateComponent.setDate(null);
        } else {
            startDateComponent.setEnabledState(true);
        }
    }

    /**
     * Remove One Time option from Recurrence Spinner List
     * @param options The list to remove the One Time option from
     * @return List<NamedOption> - List with One Time removed
     */
    public final List<NamedOption> removeOneTime(List<NamedOption> options) {
        // This is the list object the caller passed in, not a copy. Callers pass
        // config.terminationOptions, so the shared config list itself loses its OneTime entry, and later
        // calls find nothing left to remove.
        List<NamedOption> opts = options;
        // Removing through the iterator avoids a ConcurrentModificationException. The match
        // ignores case and removes every matching entry, not just the first.
        Iterator<NamedOption> iterator = opts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().value.equalsIgnoreCase("OneTime")){
                iterator.remove();
            }
        }
        return opts;
    }

    /**
     * Clears the end date.
     */
    public final void clearEndDate() {
        endDateComponent.setDate(null);
    }

    /**
     * Clears the number of payments.
     */
    public final void clearRecurringCount() {
        // The count is cleared to an empty string. The done button turns an empty count into a
        // null NUMBER_OF_PAYMENTS.
        recurringCountComponent.setText("");
    }

    /**
     * Shows the delivery option calendar dialog
     */
    public final void showCalendarDialog() {

        // Callers must have a non-null calendarData here, since its fields are read without a
        // check. The dialog opens on the current start date, or on the calendar's default date
        // when none is set.
        final CalendarArgs calendarReqInfo = new CalendarArgs();
        calendarReqInfo.setSelectedDate(startDateComponent.getPayload() != null ? startDateComponent.getPayload() : calendarData.defaultDate);
        calendarReqInfo.availableDates = calendarData.availableDates;
        calendarReqInfo.deliveryOption = deliveryOption;
        calendarReqInfo.deliveryOptions = calendarData.deliveryOptions;
        calendarFragmentInstance.setArguments(calendarReqInfo.toBundle());
        // Picking a date stores it as the start date and keeps the chosen option. The end date is
        // cleared because its minimum was the old start date.
        calendarFragmentInstance.deliveryOptionListener = (date, option) -> {
            UiHelper.getInstanceOrDefault().logInteraction(1307);
            startDateComponent.setDate(date);
            deliveryOption = option;
            // An option without a delivery date leaves the read-only row's text and visibility as
            // they were.
            if(option.deliveryDate != null){
                deliveryDateReadOnly.setText(dateFormat.format(option.deliveryDate));
                deliveryDateReadOnly.setRowVisibility(View.VISIBLE);
            }
            endDateComponent.setDate(null);
            deliveryLineA.setText(deliveryOption.name);
            deliveryLineB.setText(deliveryOption.getDetails());
        };
        if (calendarFragmentInstance.isVisible()) {
            calendarFragmentInstance.dismiss();
        }
        calendarFragmentInstance.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }
    //endregion

    //region Network
    /**
     * Requests the delivery calendar for the selected payee and frequency
     */
    public final void submit(boolean next) {

        // In edit mode the payee spinner is hidden, so the payee comes from the read-only row's
        // payload instead. With no payee, no request is sent.
        BillPayIpayPayee payee = payeeSpinner.getValue() == null ? payeeReadOnly.getPayload() : payeeSpinner.getValue();
        if(payee == null){
            return;
        }
        String payeeId = payee.id;
        // A frequency must already be selected here, because its code is read without a null
        // check.
        String frequency = frequencySpinner.getValue().code;
        //-- Set all the frequency params
        String params = "";
        // The selected day ids go into a JSON array in row order; for example, two rows set to ids
        // A and B give a two-element array [A,B]. When buildFrequencyOptions found no options, the
        // list is empty and params becomes "[]". Only a null list leaves params as the empty
        // string.
        if(frequencyOptionSpinners != null){
            JSONArray paramsJson = new JSONArray();
            for (SpinnerComponent<BillPayIpayDeliveryDay> spinner : frequencyOptionSpinners) {
                BillPayIpayDeliveryDay expiresDay = spinner.getValue();
                if (expiresDay != null) {
                    paramsJson.put(expiresDay.id.value);
                } else {
                    // An option row without a value makes the request throw. The option-row
                    // listener calls submit only after checking that every row is filled.
                    throw new RuntimeException("nothing selected yet");
                }
            }
            params = paramsJson.toString();
        }
        PaymentRequest request = new PaymentRequest(payeeId, frequency, params);
        // With next set, the request carries tag 10, and its successful response opens the
        // calendar dialog. Without next, only the calendar data is refreshed.
        callManager.executeCall(false, next ? new SubmitRequest(10, request) : new SubmitRequest(request), false);
    }
    //endregion

    //region Decore and Populate Spinners and fields

    /**
     * Finds the payee with the specified id.
     * @param payeeId The payee id.
     * @return The matching payee, or the first payee when none matches.
     */
    public final BillPayIpayPayee findPayeeById(String payeeId) {
        // The search is linear through the profile's payees.
        for (final BillPayIpayPayee payee : App.sharedInstance.appConfig.profile.value.payees) {
            if (payee.id.equals(payeeId)) {
                return payee;
            }
        }
        // If the profile has no payees at all, get(0) throws.
        return App.sharedInstance.appConfig.profile.value.payees.get(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The delivery option is read back under the key that onSaveInstanceState writes, and the
        // two delivery lines and the date row are filled again from it.
        deliveryOption = (DeliveryOption) savedInstanceState.getSerializable("com.dortevik.extra.DELIVERY_OPTION");
        if(deliveryOption != null) {
            deliveryLineA.setText(deliveryOption.name);
            deliveryLineB.setText(deliveryOption.getDetails());
            if(deliveryOption.deliveryDate != null){
                deliveryDateReadOnly.setText(dateFormat.format(deliveryOption.deliveryDate));
                deliveryDateReadOnly.setRowVisibility(View.VISIBLE);
            }
        }
        // If the key is absent, calendarData keeps its current value. onSaveInstanceState always
        // writes the key, though the value may be null.
        if(savedInstanceState.containsKey("EXTRA_CALENDAR_BUNDLE")){
            calendarData = (CalendarData) savedInstanceState.getSerializable("EXTRA_CALENDAR_BUNDLE");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(int tag, int status, Bundle extras) {
        super.onCallStartedExtras(tag, status, extras);
        switch (tag) {
            case 1:
                switch (status) {
                    case 200:
                        // A successful tag-1 response refills the payee spinner from the profile.
                        // This fills the empty list set during the first load when the profile was
                        // stale.
                        payeeSpinner.setItems(App.sharedInstance.appConfig.profile.value.payees);
                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;

            case 3:
            case 10:
                switch (status) {
                    case 200:
                        // The new calendar replaces the old one. If the current start date is not
                        // among the available dates, under either formatting, the date is cleared
                        // and the delivery date hidden. For example, a start date listed only in
                        // the alternate format still counts as available.
                        calendarData = (CalendarData) extras.getSerializable("EXTRA_CALENDAR_BUNDLE");
                        if(calendarData != null && startDateComponent.getTypedValue() != null) {
                            if (!calendarData.availableDates.contains(DateFormatter.formatDate(startDateComponent.getTypedValue())) &&
                                    !calendarData.availableDates.contains(DateFormatter.formatDateAlternate(startDateComponent.getTypedValue()))) {
                                startDateComponent.setDate(null);
                                deliveryDateReadOnly.setRowVisibility(View.GONE);
                                updateDateEnabled();
                            }
                        }
                        // Only the tag-10 request, which submit(true) sends from the start-date
                        // click, goes on to open the calendar.
                        if(tag == 10){
                            showCalendarDialog();
                        }
                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 4:
                switch (status) {
                    case 200:
                        // This result yields a bare option holding only a date. Its name and
                        // details stay unset, so the delivery lines are not updated here.
                        DeliveryOption option = new DeliveryOption();
                        option.deliveryDate = (Date) extras.getSerializable("com.dortevik.intent.extra.DATE");
                        deliveryOption = option;
                        deliveryDateReadOnly.setText(dateFormat.format(deliveryOption.deliveryDate));
                        deliveryDateReadOnly.setRowVisibility(View.VISIBLE);

                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;


            default:
                break;
        }
    }
    //endregion

    //region FormActivity

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // Both flags default to false. The payment is read only when resubmitting, so payment
        // stays null in create mode, and later uses of it sit behind resubmit or a null check.
        resubmit = intent.getBooleanExtra("com.dortevik.extra.RESUBMIT", false);
        nextOnly = intent.getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);

        if (resubmit) {
            payment = (BillPayment) intent.getSerializableExtra("com.dortevik.extra.PAYMENT");
        }
        UiHelper.applyBackground(findViewById(android.R.id.content));

        //-- Setup the action bar.
        UiHelper.setupActionBar(this,
                resubmit ?
                        ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleeditbillpayment_txt)
                        : ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlecreatebillpayment_txt),
                false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitialLoad(boolean savedInstance) {
        final BillPayConfig config = App.sharedInstance.appConfig.profile.value;
        //-- Populate the from account spinner.
        List<Account> items = config.accounts;
        // Every account in the profile is offered as the source account.
        accountSpinner.setItems(items);

        accountSpinner.getSelectionObservable().compose(bindToLifecycle()).subscribe(value -> UiHelper.getInstanceOrDefault().logInteraction(1305));

        //-- Populate the payee spinner.
        List<BillPayIpayPayee> payees;
        // With a stale profile, the payee spinner starts empty and a load request is sent. The
        // tag-1 success in onCallStartedExtras fills it later.
        if (App.sharedInstance.appConfig.profile.stale) {
            payees = new ArrayList<>(0);
            callManager.executeCall(false,new LoadBillPayRequest(), false);
        } else {
            payees = App.sharedInstance.appConfig.profile.value.payees;
        }

        payeeSpinner.setItems(payees);
        // The observer remembers the last payee. Changing to a payee with a different id clears
        // the start date, the delivery date row, the delivery option and lines, and the calendar,
        // since those belong to the old payee. The first selection is only recorded.
        payeeSpinner.getSelectionObservable().subscribe(new Action1<AccountSummary>() {
            BillPayIpayPayee previous;
            @Override
            public void call(AccountSummary value) {
                BillPayIpayPayee payee = (BillPayIpayPayee) value;
                if (previous != null && !previous.id.equals(payee.id)) {
                    startDateComponent.setDate(null);
                    deliveryDateReadOnly.setRowVisibility(View.GONE);
                    deliveryOption = null;
                    deliveryLineA.setText(null);
                    deliveryLineB.setText(null);
                    calendarData = null;
                }
                previous = payee;
            }
        });
        // When savedInstance is true, a payee passed in the launching intent is preselected.
        if (savedInstance) {
            BillPayIpayPayee payee = null;
            if(getIntent() != null){
                payee = (BillPayIpayPayee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
            }
            if(payee != null) {
                payeeSpinner.setValue(payee);
            }
        }
        List<Frequency> freqs;
        // A recurring payment being edited, without one-time/recurring modification enabled, is
        // offered only the recurring frequencies. Every other case gets the full frequency list.
        if(resubmit && payment.recurring) {
            if (!config.deliveryInfo.onetimeRecurringModification) {
                freqs = config.recurringFrequencies;
            } else {
                freqs = config.frequencyOptions;
            }
        } else {
            freqs = config.frequencyOptions;
        }

        frequencySpinner.setItems(freqs);
        // On every non-null frequency, the recurrence row's visibility is set and the option rows
        // are rebuilt, including on the first selection. The dependent fields are reset only when
        // the code differs from the previous one and all the recurrence widgets exist.
        frequencySpinner.getSelectionObservable().compose(bindToLifecycle()).subscribe(new Action1<Frequency>() {
            Frequency previous;

            @Override
            public void call(Frequency frequency) {
                if(frequency != null){
                    boolean isOnce = frequency.code.equals("Once");
                    if(recurrenceSpinner != null) {
                        recurrenceSpinner.setRowVisibility(isOnce ? View.GONE : View.VISIBLE);
                    }

                    UiHelper.getInstanceOrDefault().logInteraction(1306);
                    //-- Rebuild the frequency option rows
                    buildFrequencyOptions(null, frequency);
                    if(previous != null && !previous.code.equals(frequency.code)
                            && recurrenceSpinner != null && recurringCountComponent != null && endDateComponent != null) {
                            clearRecurringCount();
                            clearEndDate();

                        startDateComponent.setDate(null);
                        deliveryDateReadOnly.setRowVisibility(View.GONE);
                        calendarData = null;
                        // Option spinners are relabeled by index from the new frequency's
                        // parameters. A NullPointerException during relabeling is swallowed and
                        // ends the relabeling.
                        List<BillPayIpayFrequency> subParams = frequency.options;
                        //-- Set labels for options
                        try {
                            if (frequencyOptionSpinners != null) {
                                for (int i = 0; i < frequencyOptionSpinners.size(); i++) {
                                    SpinnerComponent<BillPayIpayDeliveryDay> spinner = frequencyOptionSpinners.get(i);
                                    String label = subParams.get(i).label;
                                    if (spinner.getArguments() != null) {
                                        spinner.getArguments().putCharSequence("label_text", label);
                                    }
                                    spinner.labelView.setText(label);
                                }
                            }
                        } catch (NullPointerException e) {
                            // ignored
                        }
                        updateDateEnabled();

                        //-- Re-populate recurrence spinner and show fields, one time needs to be removed
                        if (isOnce) {
                            applyRecurrence(null);
                            recurringCountComponent.setRowVisibility(View.GONE);
                            endDateComponent.setRowVisibility(View.GONE);
                        } else {
                            // For a recurring frequency, the first remaining termination option is
                            // selected. An empty list would make get(0) throw.
                            List<NamedOption> items = removeOneTime(App.sharedInstance.appConfig.profile.value.terminationOptions);
                            recurrenceSpinner.setValue(items.get(0));
                        }
                    }
                    previous = frequency;
                }
            }
        });

        DialogHelper.applyWidgetColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateReadOnly);
        // The count row is shown only for UntilTotalPaymentsMade and the end-date row only for
        // UntilEndDate. The field that gets hidden is also cleared, so it is not sent. Any other
        // id changes nothing, and the switch runs only when the id differs from the previous one.
        recurrenceSpinner.getSelectionObservable().subscribe(new Action1<NamedOption>() {
            NamedOption previous;

            @Override
            public void call(NamedOption opt) {
                UiHelper.getInstanceOrDefault().logInteraction(1306);
                if(previous != null && !previous.getId().equals(opt.getId())
                        && recurringCountComponent != null && endDateComponent != null) {
                    switch (opt.getId().value) {
                        case "UntilCanceled":
                            recurringCountComponent.setRowVisibility(View.GONE);
                            clearRecurringCount();
                            endDateComponent.setRowVisibility(View.GONE);
                            clearEndDate();
                            break;

                        case "UntilTotalPaymentsMade":
                            recurringCountComponent.setRowVisibility(View.VISIBLE);
                            endDateComponent.setRowVisibility(View.GONE);
                            clearEndDate();
                            break;

                        case "UntilEndDate":
                            recurringCountComponent.setRowVisibility(View.GONE);
                            clearRecurringCount();
                            endDateComponent.setRowVisibility(View.VISIBLE);
                            break;
                    }
                }
                previous = opt;
            }
        });

        // OneTime is removed before the list reaches the spinner, so it is never offered as a
        // recurrence.
        List<NamedOption> options = removeOneTime(config.terminationOptions);
        recurrenceSpinner.setItems(options);

        memoComponent.setRequired(false);

        // The read-only rows show the saved payee name with its account number, the payment type,
        // and the schedule label.
        if (payment != null && savedInstance) {
            payeeReadOnly.setText(payment.getPayeeName() + " " + payment.payeeAccountNumber);
            paymentTypeReadOnly.setText(payment.paymentType);
            frequencyReadOnly.setText(payment.schedule.label);
        }
        //-- Fill restored frequency option rows that have no items yet
        SpinnerComponent<BillPayIpayDeliveryDay> spinner = (SpinnerComponent<BillPayIpayDeliveryDay>) getSupportFragmentManager().findFragmentByTag("frequency_option_entry_0");
        List<BillPayIpayDeliveryDay> selectOnes = new ArrayList<BillPayIpayDeliveryDay>(100);
        BillPayIpayDeliveryDay selectOne = new BillPayIpayDeliveryDay();
        selectOne.label = "Select One";
        selectOne.setId("SelectOne");
        for(int i = 0; i < 100; i ++) {
            selectOnes.add(selectOne);
        }
        // Row _0 was fetched before the loop, so the index starts at 1. With rows _0 and _1
        // restored, the loop visits both and stops when _2 is not found.
        int i = 1;

        while (spinner != null) {
            List<BillPayIpayDeliveryDay> data = spinner.adapter.items;
            if (data == null || data.isEmpty()) {
                spinner.setItems(selectOnes);
            }
            spinner = (SpinnerComponent<BillPayIpayDeliveryDay>) getSupportFragmentManager().findFragmentByTag("frequency_option_entry_" + i++);
        }
        // By default the frequency read-only row and the end date are hidden. The count row stays
        // visible only when it already holds a restored value.
        frequencyReadOnly.setRowVisibility(View.GONE);
        endDateComponent.setRowVisibility(View.GONE);
        if (recurringCountComponent.getTypedValue() == null) {
            recurringCountComponent.setRowVisibility(View.GONE);
        }
        if(resubmit) {
            //-- We need to populate the option spinners before we select one
            if(savedInstance) {
                Account account = null;
                // The from account is matched by accountIdFormatted, and the first account is used when
                // none matches. An empty account list makes get(0) throw.
                for (Account candidate : App.sharedInstance.appConfig.profile.value.accounts) {
                    if (candidate.accountIdFormatted.equals(payment.sourceAccountId)) {
                        account = candidate;
                        break;
                    }
                }
                if (account == null) {
                    account = App.sharedInstance.appConfig.profile.value.accounts.get(0);
                }
                accountSpinner.setValue(account);
                payeeSpinner.setValue(findPayeeById(payment.payeeId));
                payeeReadOnly.setValue(findPayeeById(payment.payeeId));
                amountComponent.setAmount(payment.amount);
                // Each saved schedule value becomes a delivery-day object carrying only its id.
                // These are applied to the rebuilt option rows by position.
                List<BillPayIpayDeliveryDay> frequencyOptions = new ArrayList<>();
                for(String str : payment.scheduleValues){
                    BillPayIpayDeliveryDay frequencyOption = new BillPayIpayDeliveryDay();
                    frequencyOption.setId(str);
                    frequencyOptions.add(frequencyOption);
                }
                Frequency savedFrequency = payment.schedule;

                // resubmit is always true in this branch, so only payment.recurring and the config
                // flag decide the list, the same way as above.
                List<Frequency> freqss;
                if(resubmit && payment.recurring) {
                    if (!config.deliveryInfo.onetimeRecurringModification) {
                        freqss = config.recurringFrequencies;
                    } else {
                        freqss = config.frequencyOptions;
                    }
                } else {
                    freqss = config.frequencyOptions;
                }
                // The frequency items are set again only if the spinner's adapter has none yet.
                if(frequencySpinner.adapter.items == null) {
                    frequencySpinner.setItems(freqss);
                }
                if(savedFrequency != null) {
                    frequencySpinner.setValue(savedFrequency);
                    // The option rows are rebuilt with the saved values, so each row selects the
                    // payment's stored day.
                    buildFrequencyOptions(frequencyOptions, savedFrequency);
                }

                //--Set Recurrence Param Fields
                applyRecurrence(payment.endCondition);

                //-- The following date logic determines which date to use depending on if this option is enabled
                if(config.deliveryInfo.deliverByDateModel){
                    startDateComponent.setDate(payment.deliveryDate);
                }
                else{
                    startDateComponent.setDate(payment.sendDate);
                }

                if(config.deliveryInfo.deliverByDateModel){
                    if(payment.sendDate != null) {
                        deliveryDateReadOnly.setText(dateFormat.format(payment.sendDate));
                        deliveryDateReadOnly.setPayload(payment.sendDate);
                        deliveryDateReadOnly.setRowVisibility(View.VISIBLE);
                    }
                }
                else{
                    if(payment.deliveryDate != null) {
                        deliveryDateReadOnly.setText(dateFormat.format(payment.deliveryDate));
                        deliveryDateReadOnly.setPayload(payment.deliveryDate);
                        deliveryDateReadOnly.setRowVisibility(View.VISIBLE);
                    }
                }
                memoComponent.setText(payment.memo);
            }
            //-- Show the payment type; hide the frequency picker for one time payments that can't be edited
            paymentTypeReadOnly.setRowVisibility(View.VISIBLE);
            final DeliveryInfo info = App.sharedInstance.appConfig.profile.value.deliveryInfo;
            if (!payment.recurring && !info.onetimeRecurringModification) {
                frequencySpinner.setRowVisibility(View.GONE);
                frequencyReadOnly.setRowVisibility(View.VISIBLE);
            }
            // The delivery option is rebuilt from the read-only row's payload, so the done button
            // carries the saved date even if the calendar is never opened. The date is null when
            // the payment had none.
            deliveryOption = new DeliveryOption();
            deliveryOption.deliveryDate = deliveryDateReadOnly.getPayload();
            // This is the config flag, not payment.recurring. Every schedule field is disabled
            // first and re-enabled only when the flag is set, while the payee stays locked either
            // way.
            boolean recurring = info != null && info.onetimeRecurringModification;
            payeeSpinner.setSpinnerEnabled(payeeSpinner.spinner, false);
            payeeSpinner.setRowVisibility(View.GONE);
            payeeReadOnly.setRowVisibility(View.VISIBLE);
            frequencySpinner.setSpinnerEnabled(frequencySpinner.spinner, false);
            recurrenceSpinner.setSpinnerEnabled(recurrenceSpinner.spinner, false);
            recurringCountComponent.setEnabledState(false);
            endDateComponent.setEnabledState(false);
            startDateComponent.setEnabledState(false);
            if(frequencyOptionSpinners != null){
                for(SpinnerComponent<BillPayIpayDeliveryDay> component: frequencyOptionSpinners){
                    component.setSpinnerEnabled(component.spinner, false);
                }
            }
            //-- Re-enable the schedule fields when editing is allowed
            if(recurring){
                frequencySpinner.setSpinnerEnabled(frequencySpinner.spinner, true);
                recurrenceSpinner.setSpinnerEnabled(recurrenceSpinner.spinner, true);
                recurringCountComponent.setEnabledState(true);
                endDateComponent.setEnabledState(true);
                startDateComponent.setEnabledState(true);
                if(frequencyOptionSpinners != null){
                    for(SpinnerComponent<BillPayIpayDeliveryDay> component: frequencyOptionSpinners){
                        component.setSpinnerEnabled(component.spinner, true);
                    }
                }
            }
            // The start-date row's background follows its enabled state. That state comes from the
            // EditText when its view exists, and otherwise from the fragment's "enabled" argument.
            int activeColor = ResourceResolver.instance.getAlphaColor(R.string.alias_io_form_row_background_color_txt);
            int inActiveColor = ResourceResolver.instance.getAlphaColor(R.string.alias_io_form_non_editable_color_col);
            EditText startDateEditText = startDateComponent.editText;
            startDateComponent.setRowBackgroundColor(!(startDateEditText != null ? startDateEditText.isEnabled()
                    : startDateComponent.getArguments().getBoolean("enabled")) ? inActiveColor
                    : activeColor);
        }
        else{
            // In create mode the edit-only rows are hidden. The recurrence row also stays hidden
            // until a recurring frequency shows it.
            if(savedInstance) {
                paymentTypeReadOnly.setRowVisibility(View.GONE);
                recurrenceSpinner.setRowVisibility(View.GONE);
                payeeReadOnly.setRowVisibility(View.GONE);
                deliveryDateReadOnly.setRowVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the recurrence spinner and, when editing, shows the fields of the saved recurrence.
     * @param savedRecurrence The saved recurrence, or null.
     */
    public final void applyRecurrence(NamedOption savedRecurrence) {
        final BillPayConfig config = App.sharedInstance.appConfig.profile.value;
        // The spinner is refilled on every call. Row visibility only changes in edit mode; in
        // create mode this just refills the list.
        List<NamedOption> items = removeOneTime(config.terminationOptions);
        recurrenceSpinner.setItems(items);
        if (resubmit) {
            if (savedRecurrence != null) {
                recurrenceSpinner.setValue(savedRecurrence);
                switch (savedRecurrence.getId().value) {
                    // A saved one-time recurrence hides the recurrence, count and end-date rows.
                    case "OneTime":
                        recurrenceSpinner.setRowVisibility(View.GONE);
                        recurringCountComponent.setRowVisibility(View.GONE);
                        endDateComponent.setRowVisibility(View.GONE);
                        break;

                    case "UntilCanceled":
                        recurringCountComponent.setRowVisibility(View.GONE);
                        clearRecurringCount();
                        endDateComponent.setRowVisibility(View.GONE);
                        clearEndDate();
                        break;

                    case "UntilTotalPaymentsMade":
                        recurringCountComponent.setRowVisibility(View.VISIBLE);
                        // The count field is filled with the payment's stored number of payments.
                        recurringCountComponent.setText(payment.paymentCount);
                        endDateComponent.setRowVisibility(View.GONE);
                        clearEndDate();
                        break;

                    case "UntilEndDate":
                        recurringCountComponent.setRowVisibility(View.GONE);
                        clearRecurringCount();
                        endDateComponent.setRowVisibility(View.VISIBLE);
                        // An exception while setting the saved end date is ignored, and the
                        // end-date row stays visible.
                        try {
                            endDateComponent.setDate(payment.endDate);
                        } catch (Exception e) {
                        }
                        break;
                }
            } else {
                // In edit mode with no saved recurrence, the recurrence row is hidden.
                recurrenceSpinner.setRowVisibility(View.GONE);
            }
        }
    }


    /**
     * Build out the extra delivery day options
     * @param savedDeliveryDateParams The saved params (null if not yet specified).
     * @param frequency The frequency whose parameters become option rows
     */
    public final void buildFrequencyOptions(List<BillPayIpayDeliveryDay> savedDeliveryDateParams, Frequency frequency) {
        // Each call starts a new, empty list. A frequency without options therefore leaves an
        // empty list rather than null, and the layout is hidden.
        frequencyOptionSpinners = new ArrayList<>();
        if (frequency.options == null) {
            frequencyParamLayout.setVisibility(View.GONE);
            return;
        } else {
            frequencyParamLayout.setVisibility(View.VISIBLE);
            // The option rows are added into the parameter layout.
            rowContainer = frequencyParamLayout;
        }
        int i = 0;
        for (BillPayIpayFrequency option : frequency.options) {
            // Rows are tagged frequency_option_entry_0, _1 and so on in option order. The cleanup
            // loop below and setInitialLoad rely on this naming.
            SpinnerComponent<BillPayIpayDeliveryDay> spinner = addSpinnerRow(option.label, DialogHelper.concat("frequency_option_entry_", i++), new NamedSpinnerItem(), RowType.BLANK);
            spinner.setItems(option.options);
            // A change of a row's day to a different id refreshes the calendar with submit(false).
            // This happens only when every option row has a value, since submit throws on an empty
            // row.
            spinner.getSelectionObservable().subscribe(new Action1<BillPayIpayDeliveryDay>() {
                BillPayIpayDeliveryDay previous;
                @Override
                public void call(BillPayIpayDeliveryDay value) {
                    BillPayIpayDeliveryDay option = value;
                    if(previous != null && !option.id.equals(previous.id)) {
                        //-- Only request once every option has a value
                        boolean submitNext = true;
                        if(frequencyOptionSpinners != null){
                            for(SpinnerComponent<BillPayIpayDeliveryDay> s : frequencyOptionSpinners){
                                if(s.getValue() == null){
                                    submitNext = false;
                                    break;
                                }
                            }
                        }
                        if(submitNext){
                            submit(false);
                        }
                    }
                    previous = option;
                }
            });

            frequencyOptionSpinners.add(spinner);
            // New rows copy the frequency spinner's disabled state. A NullPointerException, when
            // that spinner has no view yet, is ignored.
            try {
                if (!frequencySpinner.spinner.isEnabled()) {
                    spinner.setSpinnerEnabled(spinner.spinner, false);
                }
            } catch (NullPointerException e) {
            }
        }

        //-- Remove option rows left over from a previous frequency
        String tag;
        StringBuilder sb;
        while(true) {
            sb = new StringBuilder();
            tag = sb.append("frequency_option_entry_").append(i).toString();
            rowManager.tags.remove(tag);
            Fragment fragment = rowManager.fragmentManager.findFragmentByTag(tag);
            boolean success;
            if (fragment != null) {
                FragmentTransaction transaction = rowManager.fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                // The removal is executed at once, so the next findFragmentByTag sees the current
                // state.
                rowManager.fragmentManager.executePendingTransactions();
                success = true;
            } else {
                success = false;
            }
            if (!success) {
                break;
            }
            i++;
        }

        // Saved values are applied by position. The saved list must have at least as many entries
        // as there are rows, or get(j) throws.
        if (savedDeliveryDateParams != null) {
            for (int j = 0; j < frequencyOptionSpinners.size(); j++) {
                SpinnerComponent<BillPayIpayDeliveryDay> spin = frequencyOptionSpinners.get(j);
                spin.setValue(savedDeliveryDateParams.get(j));
            }
        }
    }
    //endregion

    //region ScrollView Action Bar & Menu

    /**
     * {@inheritDoc}
     */
    @Override
    public ScrollView getScrollView() {
        return (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton) findViewById(R.id.action_button);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        // Nothing is sent until validateForm passes. The payment id is added only when editing.
        doneButton.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().logInteraction(2107);

            if (!validateForm()) {
                return;
            }
            final Intent intent = new Intent(BillPayIpayCreatePayment.this, BillPayIpaySubmitPayment.class);

            if (resubmit) {
                intent.putExtra("com.dortevik.extra.PAYMENT_ID", payment.id);
            }
            intent.putExtra("com.dortevik.extra.NEXT_ONLY", nextOnly);
            intent.putExtra("com.dortevik.extra.RESUBMIT", resubmit);
            intent.putExtra("com.dortevik.extra.ACCOUNT", accountSpinner.getValue());
            intent.putExtra("com.dortevik.extra.PAYEE", payeeSpinner.getValue());
            intent.putExtra("com.dortevik.extra.AMOUNT", amountComponent.getAmount());
            intent.putExtra("com.dortevik.extra.FREQUENCY", frequencySpinner.getValue());
            intent.putExtra("com.dortevik.extra.RECURRENCE", recurrenceSpinner.getValue());

            //-- Set the new frequency params
            Frequency frequency = frequencySpinner.getValue();
            // Each selected day goes into a copy of the frequency's parameter whose list holds just
            // that day. For a parameter offering three days with the second chosen, the copy offers
            // only the second day; the cached parameter keeps all three.
            final ArrayList<BillPayIpayFrequency> params = new ArrayList<BillPayIpayFrequency>();
            // i counts the filled rows and indexes frequency.options by position. Any empty row
            // throws before the screen is started.
            if (frequencyOptionSpinners != null) {
                int i = 0;
                for (SpinnerComponent<BillPayIpayDeliveryDay> spinner : frequencyOptionSpinners) {
                    BillPayIpayDeliveryDay expiresDay = spinner.getValue();
                    if (expiresDay != null) {
                        ArrayList<BillPayIpayDeliveryDay> days = new ArrayList<BillPayIpayDeliveryDay>();
                        days.add(expiresDay);
                        BillPayIpayFrequency option = frequency.options.get(i).copy(days);
                        params.add(option);
                        i++;
                    } else {
                        throw new RuntimeException("nothing selected yet");
                    }
                }
            }
            intent.putExtra("com.dortevik.extra.RECURRING_PARAMS", params);
            // An empty count is sent as null; any other text is parsed as a BigInteger. The
            // validator has already required a value of at least 2 whenever the row counts.
            intent.putExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS",
                    recurringCountComponent.getText().isEmpty() ? null : new BigInteger(recurringCountComponent.getText()));
            intent.putExtra("com.dortevik.extra.DATE", startDateComponent.getPayload());
            intent.putExtra("com.dortevik.extra.END_DATE", endDateComponent.getPayload());
            intent.putExtra("com.dortevik.extra.DELIVERY_OPTION", deliveryOption);
            intent.putExtra("com.dortevik.extra.MEMO", memoComponent.getTypedValue());
            // Request code 1 is matched in onActivityResult.
            BillPayIpayCreatePayment.this.startActivityForResult(intent, 1);
        });
    }
    //endregion

    //region Activity

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int tag, int status, Intent intent) {
        // Only request 1 with result 1 forwards RESULT_TEXT and closes this screen with result 1.
        // Other results for request 1 do nothing, and other requests go to the superclass.
        switch (tag) {
            case 1:
                switch (status) {
                    case 1:

                        //-- Pass the result text back and close.
                        final Intent returnIntent = new Intent();
                        returnIntent.putExtra("com.dortevik.extra.RESULT_TEXT",
                                intent.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        setResult(1, returnIntent);
                        finish();
                        break;
                }
                break;

            default:
                super.onActivityResult(tag, status, intent);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written every time, possibly as null, and onRestoreInstanceState reads
        // them back under the same keys.
        outState.putSerializable("com.dortevik.extra.DELIVERY_OPTION", deliveryOption);
        outState.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
    }

    //endregion
}
