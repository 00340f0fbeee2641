/*
 * Collects and checks the input for one ACH, wire or international wire payment, and keeps it in
 * the shared Payment object, which nearly every method reads or changes. buildRows creates the
 * rows and their validators. onCreate picks the Payment from the intent or saved state and, on a
 * fresh start, fires the data requests. setInitialLoad wires the spinners so that a payee choice
 * narrows the methods, and a method choice in turn drives the originating IDs, type, from-account,
 * currency, date and memo rows. Network replies fill calendarInfo and amountLimits, which the date
 * picker, date validator and amount limit depend on. The Next button copies the form into the
 * Payment, validates it and hands it to FenbeRiaSubmitPayment.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.requests.InitTaxPaymentRequest;
import app.requests.RetailPaymentsRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.core.data.model.calendar.CalendarArgs;
import core.app.domain.model.calendar.CalendarInfo;
import core.app.domain.model.calendar.TransactionLimits;
import core.app.domain.model.method.MethodId;
import payments.model.OriginatingAccount;
import payments.model.OriginatingAccountFilter;
import payments.model.Payee;
import payments.model.Payment;
import payments.model.PaymentData;
import payments.model.PaymentMethod;
import payments.model.PaymentOptions;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.ui.util.UiHelper;
import core.app.features.retailplus.payment.validation.AccountEligibilityValidator;
import core.app.features.retailplus.payment.validation.TrackedMinimum;
import core.app.features.retailplus.payment.view.adapter.CurrencyAdapter;
import core.app.features.retailplus.payment.view.adapter.OriginatingIdAdapter;
import core.app.features.retailplus.payment.view.adapter.PayeeAdapter;
import core.app.features.retailplus.payment.view.adapter.PaymentMethodAdapter;
import app.idling.MinTracker;
import app.core.util.format.DateFormatter;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import io.form.widget.TextWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import app.calronex.spinner.StringSpinnerItem;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.core.widgets.form.validation.DateFieldValidator;
import app.core.widgets.form.validation.FieldValidator;
import app.core.ioform.common.SpinnerOptions;
import app.util.DialogHelper;

import rx.Single;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Form for a new, resubmitted (edited) or repeated ACH, wire or international wire payment. Valid
 * input goes on to FenbeRiaSubmitPayment.
 */
public class FenbeRiaCreatePayment extends FormActivity {

    /**
     * True when the screen edits an existing payment. Set in buildRows only when the PAYMENT extra
     * is present; it switches payee and method to read-only rows and keeps the original method in
     * savePaymentState.
     */
    public boolean isResubmit;

    /**
     * True when the screen repeats an earlier payment; the payee list is then reduced to the
     * matching payee and the method list to the original method.
     */
    public boolean isPayAgain;

    /**
     * The payment under edit, shared by every listener and update method; from-account, origin ID,
     * method, schedule and due-date choices are written into it as soon as they are made, not only
     * at save time.
     */
    public Payment payment;

    /**
     * Payees offered in the payee spinner, rebuilt by loadEligibleAccounts in buildRows and again
     * after a successful 3310 reply.
     */
    public List<Payee> eligibleAccounts;

    /**
     * Business-day calendar from the 16 reply or saved state; stays null until then, and the date
     * picker, date validator and cutoff check all need it.
     */
    public CalendarInfo calendarInfo;

    /**
     * All accounts from the app config, filtered per method in updateOffsetAccounts; assigned in
     * setInitialLoad, so updateOffsetAccounts needs setInitialLoad to have run first.
     */
    public List<AccountDetails2> offsetAccounts;

    /**
     * Per-method amount limits from the 16 reply or saved state, read by calculateLimit.
     */
    public TransactionLimits amountLimits;

    public SpinnerComponent<Payee> payeeSpinner;

    public TextWidget payeeReadOnlyField;

    public SpinnerComponent<PaymentMethod> methodSpinner;

    public TextWidget methodReadOnlyField;

    public SpinnerComponent<String> typeSpinner;

    public SpinnerComponent<AccountDetails2> fromAccountSpinner;

    public TextWidget fromAccountReadOnlyField;

    public SpinnerComponent<OriginatingAccount> originIdSpinner;

    public SpinnerComponent<Currency> currencySpinner;

    public CurrencyWidget amountField;

    public DateComponent dateField;

    public RecurrenceEntryFragment recurrenceField;

    public EditTextWidget memoField;

    /**
     * Result of the last updateIsPastCutoff run; it keeps its old value if that run throws or is
     * skipped.
     */
    public boolean isPastCutoff;

    /**
     * Copy of the offsetAccountMustBeValid option; when true, ACH and same-day edits show a fixed
     * read-only from-account row instead of the spinner.
     */
    public boolean isLimitCheckEnabled;

    /**
     * Prepares DateFormatter before any row or date code uses it.
     */
    public FenbeRiaCreatePayment() {
        DateFormatter.initialize();
    }


    /**
     * Builds every form row in display order and attaches the validators. It also reads the mode
     * flags from the intent, so they are set before setInitialLoad runs.
     */
    @Override
    public void buildRows() {
        eligibleAccounts = loadEligibleAccounts();
        isLimitCheckEnabled =
                App.sharedInstance.appConfig.sessions.value.options.offsetAccountMustBeValid;
        // IS_RESUBMIT is read only when a PAYMENT extra exists, so a stray flag without a payment
        // leaves the screen in create mode.
        if (getIntent().hasExtra("com.dortevik.extra.PAYMENT")) {
            isResubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);
        }
        if (getIntent().hasExtra("com.dortevik.extra.PAYAGAIN")) {
            isPayAgain = getIntent().getBooleanExtra("com.dortevik.extra.IS_PAYAGAIN ", false);
        }
        UiHelper.applyBackground(findViewById(android.R.id.content));
        // The title prefers edit over pay-again over create when both flags are set.
        UiHelper.setupActionBar(this,
                isResubmit ? ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_editpayment_txt)
                        : isPayAgain
                        ? ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_payagainpayment_txt)
                        : ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_createpayment_txt),
                false);

        /* Initialize all of our views and set their specifics, error handling, and validation */
        payeeSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_payee_display_txt), "recipient",
                new PayeeAdapter(), RowType.TO_ACCOUNT);
        // Each editable row has a read-only twin for resubmits. The later update methods show one
        // of the pair and hide the other.
        payeeReadOnlyField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_payee_display_txt), "recipient_non_edit");
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col,
                payeeReadOnlyField);
        methodSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt), "method",
                new PaymentMethodAdapter(), RowType.PAYMENT_METHOD);
        methodReadOnlyField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt),
                "method_non_edit");
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col,
                methodReadOnlyField);
        typeSpinner =
                addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_display_txt), "type",
                        new StringSpinnerItem(), RowType.CREDIT_DEBIT);
        fromAccountSpinner = addAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_from_account_display_txt)
                , "offset_account", SpinnerOptions.ButtonStyle.PRIMARY,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_select_from_account_hint_txt));
        fromAccountReadOnlyField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_from_account_display_txt),
                "offset_account_non_edit");
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col,
                fromAccountReadOnlyField);
        originIdSpinner =
                addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt), "origin_id",
                        new OriginatingIdAdapter(), RowType.SPINNER_GENERIC);
        // Fails only on a null choice. The errorCode picks the message: an empty item list means
        // no origin ID exists for the method, so the user sees that message instead of "required".
        originIdSpinner.validators.add(new FieldValidator() {
            private int errorCode;

            @Override
            public boolean isInvalid(Object o) {
                OriginatingAccount value = (OriginatingAccount) o;
                // The code is saved here because showError runs later, with only the view.
                errorCode = originIdSpinner.adapter.items.isEmpty() ? 1 : 0;
                return value == null;
            }

            @Override
            public void showError(View view) {
                String errorString = errorCode != 1 ? ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt):
                        ResourceResolver.instance.getTextValue(R.string.alias_fenberia_errormessage_orig_id_not_available_txt);
                originIdSpinner.setError(errorString);
            }
        });
        amountField =
                addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_amount_display_txt), "amount");
        // Sets errorCode 1 for a missing or non-positive amount, 2 for insufficient funds, and 3
        // for an amount at or above the limit. The same-day path compares against the balance
        // first, so a same-day amount over both gets code 2.
        amountField.validators.add(new FieldValidator() {
            private int errorCode;

            @Override
            public boolean isInvalid(Object o) {
                BigDecimal value = (BigDecimal) o;
                // Zero counts as invalid, so 0.00 gives errorCode 1.
                if (value == null || value.compareTo(BigDecimal.ZERO) <= 0) {
                    errorCode = 1;
                    return true;
                }
                // The balance check applies only when the chosen date is today. Future-dated
                // payments are checked against the limit alone.
                if (dateField.getDateValue() != null
                        && DateFormatter.isSameDay(new Date(), dateField.getDateValue())) {
                    // payment.method holds the chosen from-account. An amount equal to its primary
                    // balance is rejected too, because the comparison uses >= 0.
                    if ((payment.method != null) && (value.compareTo(payment.method.getPrimaryBalance()) >= 0)) {
                        errorCode = 2;
                        return true;
                    } else if (calculateLimit(FenbeRiaCreatePayment.this,
                            payment) != null && value.compareTo(
                            calculateLimit(FenbeRiaCreatePayment.this, payment)) >= 0) {
                        // The above-limit message is also set directly on the field here, in
                        // addition to the one showError sets for code 3.
                        amountField.setError2(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_above_limit_txt));
                        errorCode = 3;
                        return true;
                    }
                } else if (calculateLimit(FenbeRiaCreatePayment.this, payment) != null &&
                        value.compareTo(calculateLimit(FenbeRiaCreatePayment.this, payment)) >= 0) {
                    // Equal counts as over: with a limit of 5000, an amount of 5000 fails with
                    // code 3. calculateLimit may also copy the spinner's method into
                    // payment.paymentMethod as a side effect.
                    errorCode = 3;
                    return true;
                }
                return false;
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                String errorString;
                // No case matches errorCode 0, so no error text is shown in that case.
                switch (errorCode) {
                    case 1:
                        errorString = ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt);
                        layout.setError(errorString);
                        break;
                    case 2:
                        errorString = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_insufficient_funds_txt);
                        layout.setError(errorString);
                        break;
                    case 3:
                        errorString = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_above_limit_txt);
                        layout.setError(errorString);
                        break;
                }
            }
        });

        dateField = addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_date_display_txt), "date");
        // Opens the date picker bounded by the window for the current method and type, then checks
        // the chosen day against the same-day cutoff before storing it.
        View.OnClickListener dateClickListener = v -> {
            // A tap before calendarInfo is loaded is ignored. It is filled only by the
            // callType 16 response or by onRestoreInstanceState.
            if (calendarInfo == null) {
                return;
            }
            // All windows come from calendarInfo. A null bound is passed straight into
            // CalendarArgs.
            Date sameDayDate = calendarInfo.sameDayDate;
            Date achCreditStart = calendarInfo.achCreditStartDate;
            Date achCreditEnd = calendarInfo.achCreditEndDate;
            Date achDebitStart = calendarInfo.achDebitStartDate;
            Date achDebitEnd = calendarInfo.achDebitEndDate;
            Date wireStart = calendarInfo.wireStartDate;
            Date wireEnd = calendarInfo.wireEndDate;
            Date intlWireStart = calendarInfo.intlWireStartDate;
            Date intlWireEnd = calendarInfo.intlWireEndDate;


            // Either cutoff flag being on later routes a same-day ACH pick through the cutoff
            // check.
            PaymentOptions options = App.sharedInstance.appConfig.sessions.value.options;
            boolean cutoffAch = options.achCutoffEnabled;
            boolean cutoffWire = options.wireCutoffEnabled;

            CalendarArgs calendarArgs = new CalendarArgs();


            // In resubmit or pay-again mode the method spinner may be empty, so the branch below
            // relies on payment.paymentMethod from the intent being non-null.
            if (methodSpinner.getValue() == null && !isResubmit && !isPayAgain) {
                showMessage(ResourceResolver.instance.getTextValue(R.string.alias_fenberia_errorselectmethod_txt));
            } else {
                // Weekend flags and the cutoff label go to the picker so it can block those days,
                // matching isValidPaymentDate.
                calendarArgs.disableSaturday = calendarInfo.disableSaturday;
                calendarArgs.disableSunday = calendarInfo.disableSunday;
                calendarArgs.cutoffLabel = calendarInfo.cutoffLabel;
                // The window is chosen three ways: ACH by credit or debit type, expedited (I_Wire,
                // per updateCurrencyForType) by the international wire window, and anything else
                // by the wire window.
                if (payment.paymentMethod.getIdString().equalsIgnoreCase("ACH")) {
                    if (typeSpinner.getValue().
                            equalsIgnoreCase(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_credit_txt))) {
                        // With the ACH cutoff enabled, the earliest day becomes the same-day date
                        // instead of the credit start, so same-day payments can be picked.
                        if (cutoffAch) {
                            calendarArgs.setMinDate(sameDayDate);
                        } else {
                            calendarArgs.setMinDate(achCreditStart);
                        }
                        calendarArgs.setMaxDate(achCreditEnd);
                        // A stored due date is shown again; otherwise the picker opens on the
                        // first allowed day.
                        calendarArgs.setSelectedDate(payment.dueDate == null ? achCreditStart : payment.dueDate);
                    } else {
                        if (cutoffAch) {
                            calendarArgs.setMinDate(sameDayDate);
                        } else {
                            calendarArgs.setMinDate(achDebitStart);
                        }
                        calendarArgs.setMaxDate(achDebitEnd);
                        calendarArgs.setSelectedDate(payment.dueDate == null ? achDebitStart : payment.dueDate);
                    }
                } else if (payment.isExpedited) {
                    calendarArgs.setMinDate(intlWireStart);
                    calendarArgs.setMaxDate(intlWireEnd);
                    calendarArgs.setSelectedDate(payment.dueDate == null ? intlWireStart : payment.dueDate);
                } else {
                    calendarArgs.setMinDate(wireStart);
                    calendarArgs.setMaxDate(wireEnd);
                    calendarArgs.setSelectedDate(payment.dueDate == null ? wireStart : payment.dueDate);
                }
                // Runs once the user confirms a day in the picker.
                dateField.showDatePicker(calendarArgs, date -> {
                    UiHelper.getAnalytics().track(1175);
                    // Recurrence may not start before the chosen day, even when the date is
                    // rejected below.
                    recurrenceField.setMinDate(date);
                    // The cutoff check applies only to ACH on exactly the same-day date, and only
                    // when some cutoff is enabled; other picks are stored as they are.
                    if (payment.paymentMethod.getIdString().equalsIgnoreCase("ACH") && date.equals(sameDayDate)
                            && (cutoffAch || cutoffWire)) {
                        // Without a time zone and cutoff time, isPastCutoff keeps its previous
                        // value.
                        if (calendarInfo.timeZone != null && calendarInfo.cutoffTime != null) {
                            try {
                                // A ParseException is only printed, leaving isPastCutoff
                                // unchanged.
                                updateIsPastCutoff();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A past-cutoff pick is not stored: the field and payment.dueDate keep
                        // their old values, and an error shows on the field.
                        if (isPastCutoff) {
                            String warning = calendarInfo.pastCutoffWarning == null
                                    ? "" : calendarInfo.pastCutoffWarning;
                            if (!warning.isEmpty()) {
                                showAlert("", warning);
                            }
                            // The warning alert appears only when the text is non-empty, but the
                            // field error is always set.
                            dateField.setError2(ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt));
                        } else {
                            String cutOffWarning = calendarInfo.sameDayWarning == null
                                    ? "" : calendarInfo.sameDayWarning;
                            if (!cutOffWarning.isEmpty()) {
                                showAlert("", cutOffWarning);
                            }
                            // Before a same-day date is stored, the user sees the same-day warning
                            // if there is one, and sameDaySelected is set.
                            dateField.setDate(date);
                            payment.dueDate = date;
                            payment.sameDaySelected = true;
                        }
                    } else {
                        // Other dates are stored without touching sameDaySelected, so a flag set
                        // by an earlier same-day pick stays set.
                        dateField.setDate(date);
                        payment.dueDate = date;
                    }
                });
            }
        };
        // Clicks go through this listener, so the picker never opens before calendarInfo arrives.
        dateField.clickListeners.add(dateClickListener);
        // Uses the same weekend and holiday rules as the picker. It needs calendarInfo to be
        // loaded when validation runs.
        dateField.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object o) {
                Date value = (Date) o;
                return !isValidPaymentDate(FenbeRiaCreatePayment.this, value);
            }

            @Override
            public void showError(View view) {
                String errorString = ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
                dateField.setError2(errorString);
            }
        });
        // Recurrence rows are validated against dateField, so the schedule is checked relative to
        // the chosen date.
        recurrenceField = addSimpleRow("recurrence");
        recurrenceField.validators.add(new DateFieldValidator(dateField));
        currencySpinner =
                addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_currency_display_txt), "currency",
                        new CurrencyAdapter(), RowType.SPINNER_GENERIC);
        // updateMemoLimit sets the memo counter per method; a counter of 0 turns off every memo
        // check below.
        memoField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_note_display_txt), "memo", RowType.NOTE);
        memoField.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object o) {
                // Wire memos are required; all memos must fit the counter limit
                if (methodSpinner.getValue() != null && (methodSpinner.getValue().name.equals(
                        "Wire") || (methodSpinner.getValue().name.equals("I_Wire")))) {
                    // Example: on a wire with a limit of 140, both an empty memo and a
                    // 141-character memo fail.
                    return memoField.getCounterMax() > 0 && (memoField.getValue().length() == 0 ||
                            memoField.getValue().length() > memoField.getCounterMax());
                } else {
                    // ACH and unselected methods accept an empty memo and only enforce the counter
                    // maximum.
                    return memoField.getCounterMax() > 0 && memoField.getValue().length() > memoField.getCounterMax();

                }
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                String errorString = "";
                // An empty memo gets the required-field text. An over-long memo gets an empty
                // error string, leaving the counter as the only sign of the problem.
                if (memoField.getValue().length() == 0) {
                    errorString = ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
                    layout.setError(errorString);
                } else if (memoField.getValue().length() > memoField.getCounterMax()) {
                    layout.setError(errorString);
                }
            }
        });
        memoField.setCounterEnabled(true);
    }

    /**
     * Decides whether the current time, taken as wall-clock time in calendarInfo.timeZone, is
     * later than cutoffTime on the same-day date. Both sides are parsed in the device's default
     * zone, so they compare like for like.
     */
    public final void updateIsPastCutoff() throws ParseException {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting now in the calendar's zone and parsing it back in the device zone gives a
        // Date whose local fields equal the calendar zone's clock.
        df.setTimeZone(TimeZone.getTimeZone(calendarInfo.timeZone));
        Date date = new Date();
        String intStr = df.format(date);
        long currentTime = simpleTimeFormat.parse(intStr).getTime();
        String timeWithZone = simpleTimeFormat.format(Long.valueOf(currentTime));
        Date d1 = simpleTimeFormat.parse(timeWithZone);
        java.util.Calendar cal1 = java.util.Calendar.getInstance();
        cal1.setTime(d1);
        cal1.add(java.util.Calendar.DAY_OF_MONTH, 0);
        d1 = cal1.getTime();

        Date maxDate;
        Date dueDate;
        // The date part comes from sameDayDate as formatted in the device zone.
        dueDate = calendarInfo.sameDayDate;

        cal1 = Calendar.getInstance();
        cal1.setTime(dueDate);
        cal1.add(Calendar.DATE, 0);
        dueDate = cal1.getTime();

        // cutoffTime must be "HH:mm:ss" to match the parse pattern; anything else throws
        // ParseException to the caller.
        String dueDateStr = new SimpleDateFormat("yyyy-MM-dd").format(dueDate);
        String timeStr = calendarInfo.cutoffTime;
        maxDate =
                simpleTimeFormat.parse(dueDateStr + " " + timeStr);

        java.util.Calendar cal2 = java.util.Calendar.getInstance();
        cal2.setTime(maxDate);
        cal2.add(java.util.Calendar.DAY_OF_MONTH, 0);
        maxDate = cal2.getTime();

        // Example: cutoffTime "15:00:00" and a clock of 15:10:00 on the same-day date give true.
        // Exactly 15:00:00 gives false, because after is strict.
        isPastCutoff = d1.after(maxDate);
    }

    /**
     * Rejects a null date, a disabled Saturday or Sunday, and any holiday. A holiday matches only
     * when its time is identical to the value's, because compareTo compares milliseconds.
     */
    public static boolean isValidPaymentDate(FenbeRiaCreatePayment parent, Date value) {
        if (value == null) {
            return false;
        }
        boolean disableForSaturday = parent.calendarInfo.disableSaturday;
        boolean disableForSunday = parent.calendarInfo.disableSunday;
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (disableForSaturday && Calendar.SATURDAY == dayOfWeek) {
            return false;
        }
        if (disableForSunday && Calendar.SUNDAY == dayOfWeek) {
            return false;
        }
        // holidays must be non-null; an empty list rejects nothing.
        for (Date date : parent.calendarInfo.holidays) {
            if (date.compareTo(cal.getTime()) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps a payee when ACH initiation is enabled and payee.isActive, or wire initiation is
     * enabled and payee.isDeleted. Both switches come from resources.
     */
    public final List<Payee> loadEligibleAccounts() {
        boolean ach = ResourceResolver.instance.getBoolean2
                (R.string.alias_is_ach_initiate_enabled);
        boolean wire = ResourceResolver.instance.getBoolean2
                (R.string.alias_is_wire_initiate_enabled);
        List<Payee> eligiblePayees = new ArrayList<>();
        PaymentData paymentData = App.sharedInstance.appConfig.sessions.value;
        for (Payee payee : paymentData.payees) {
            // Example: with only ACH enabled, a payee with isActive false and isDeleted true is
            // left out.
            if ((ach && payee.isActive && wire && payee.isDeleted) ||
                    (ach && payee.isActive) || (wire && payee.isDeleted)) {
                eligiblePayees.add(payee);
            }
        }
        return eligiblePayees;
    }

    /**
     * ACH shows the type row and selects credit for scheduled payments and debit otherwise. Other
     * methods hide it and clear isScheduled, so calculateLimit then uses non-edit limits.
     */
    public final void updateTypeSpinner(PaymentMethod method) {
        if (method != null && method.getIdString() != null && method.getIdString().equalsIgnoreCase
                ("ACH")) {
            typeSpinner.setVisibility2(0);
            if (payment.isScheduled) {
                typeSpinner.setValue(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_credit_txt));
            } else {
                typeSpinner.setValue(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_debit_txt));
            }
        } else {
            typeSpinner.setVisibility2(8);
            payment.isScheduled = false;
        }
    }

    /**
     * Fills the origin ID spinner for a method and auto-assigns the ID when exactly one exists. A
     * null method leaves everything untouched.
     */
    public final void updateOriginIds(PaymentMethod method) {
        if (method != null) {
            List<OriginatingAccount> paymentOriginIds;
            OriginatingAccountFilter originatingFilter =
                    App.sharedInstance.appConfig.sessions.value.originatingFilter;
            // An unknown method id yields no IDs, which disables the spinner and makes its
            // validator show the not-available message.
            MethodId methodId = MethodId.of(method.id);
            if (methodId == null) {
                paymentOriginIds = Collections.emptyList();
            } else {
                paymentOriginIds = originatingFilter.originatingFor(methodId.code);
            }
            originIdSpinner.setVisibility2(0);
            originIdSpinner.setNullable(true);
            originIdSpinner.setItems(paymentOriginIds);
            originIdSpinner.setViewEnabled(originIdSpinner.spinner, !paymentOriginIds.isEmpty());
            // For a new payment, one ID makes the spinner non-nullable and assigns it; two or more
            // stay nullable so the user must choose.
            if (!isResubmit && !isPayAgain) {
                if (paymentOriginIds.size() < 1) {
                    return;
                }
                originIdSpinner.setNullable(paymentOriginIds.size() != 1);
                if (paymentOriginIds.size() != 1) {
                    return;
                }
            } else {
                // On resubmit or pay-again the saved ID is selected first. A single available ID
                // then replaces it in payment.originatingAccount.
                originIdSpinner.setValue(payment.originatingAccount);
                if (paymentOriginIds.size() != 1) {
                    return;
                }
            }
            payment.originatingAccount = paymentOriginIds.get(0);
        }
    }

    /**
     * Chooses between the from-account spinner and the read-only row, and keeps payment.method,
     * status (account number) and paymentId (internal ID) in step with the from-account choice.
     */
    public final void updateOffsetAccounts(Payee payee) {
        // Resubmits, and pay-agains with no spinner choice, use the stored method; otherwise the
        // spinner's method decides.
        PaymentMethod method = isResubmit || (isPayAgain && methodSpinner.getValue() == null) ?
                payment.paymentMethod : methodSpinner.getValue();
        // With the limit check on, same-day edits use the read-only row and blank the account
        // fields. The next branch does the same for new ACH payments and also marks them same-day.
        if (isLimitCheckEnabled && (isResubmit || isPayAgain) && payment.isSameDay) {
            fromAccountSpinner.setVisibility2(8);
            fromAccountReadOnlyField.setVisibility2(0);
            payment.method = null;
            payment.paymentId = "";
            payment.status = "";
        } else if ((isLimitCheckEnabled) && (!isResubmit && !isPayAgain) && method != null && method.getIdString().equalsIgnoreCase(
                "ACH")) {
            fromAccountSpinner.setVisibility2(8);
            fromAccountReadOnlyField.setVisibility2(0);
            payment.method = null;
            payment.paymentId = "";
            payment.status = "";
            payment.isSameDay = true;
        } else if (payee != null) {
            if (method != null) {
                fromAccountSpinner.setVisibility2(0);
                fromAccountReadOnlyField.setVisibility2(8);
                payment.isSameDay = false;
                List<AccountDetails2> pendingVerifyAccounts = new ArrayList<>();
                // Only accounts flagged for the method stay: eligible for ACH, wireEligible for
                // Wire, intlWireEligible for I_Wire.
                for (AccountDetails2 account : offsetAccounts) {
                    if ((account.eligible && method.getIdString().equalsIgnoreCase("ACH"))
                            || (account.wireEligible && method.getIdString().equalsIgnoreCase("Wire")) ||
                            (account.intlWireEligible && method.getIdString().equalsIgnoreCase("I_Wire"))) {
                        pendingVerifyAccounts.add(account);
                    }
                }

                if (!pendingVerifyAccounts.isEmpty()) {
                    fromAccountSpinner.setItems(pendingVerifyAccounts);
                    // A selection that survives setItems is copied into the payment at once,
                    // without waiting for a new spinner event.
                    AccountDetails2 accountDetail2 = fromAccountSpinner.getValue();
                    if (accountDetail2 != null) {
                        payment.method = accountDetail2;
                        payment.status = accountDetail2.accountNumber;
                        payment.paymentId = accountDetail2.internalId;
                    }
                    fromAccountSpinner.setViewEnabled(fromAccountSpinner.spinner, true);

                } else {
                    // With no eligible account, the account fields become null, not the empty
                    // strings used above, and the spinner is disabled.
                    showMessage(ResourceResolver.instance.getTextValue(R.string.alias_fenberia_erroraccounteligibility_txt));
                    payment.method = null;
                    payment.status = null;
                    payment.paymentId = null;
                    fromAccountSpinner.setViewEnabled(fromAccountSpinner.spinner, false);
                }
            }
        }
    }

    /**
     * Rebuilds the method list from the chosen payee, selects method when one is given, then
     * refreshes the type and currency rows. Nothing happens while payment.payee is null.
     */
    public final void updateMethodSpinner(PaymentMethod method) {
        List<PaymentMethod> methods = new ArrayList<>();
        if (payment.payee != null) {
            methodSpinner.setViewEnabled(methodSpinner.spinner, true);
            // Pay-again offers only the original method.
            if (isPayAgain) {
                methods.add(payment.paymentMethod);
            } else {
                for (PaymentMethod pay : App.sharedInstance.appConfig.sessions.value.nonBatchMethods()) {
                    Payee payee = payment.payee;
                    // The ternary binds last. A verified payee gets I_Wire only when isDeleted; an
                    // unverified payee gets ACH when isActive and Wire when isDeleted. Example:
                    // unverified with both flags set gets ACH and Wire.
                    if (payee.isVerified ? payee.isDeleted && pay.getIdString().equals("I_Wire")
                            : payee.isActive && pay.getIdString().equals("ACH")
                            || payment.payee.isDeleted && pay.getIdString().equals("Wire")) {
                        methods.add(pay);
                    }
                }
            }
            methodSpinner.setItems(methods);
            // Origin IDs follow the method argument, not the spinner, so a call with null leaves
            // them as they were.
            updateOriginIds(method);
            if (method != null) {
                methodSpinner.setValue(method);
            }
            if (methodSpinner.getValue() != null) {
                updateTypeSpinner(methodSpinner.getValue());
                updateCurrencyForType(methodSpinner.getValue().getIdString());
            }
        }
    }

    /**
     * I_Wire shows the currency row and marks the payment expedited, which then selects the
     * international wire window in the date picker. value must be non-null.
     */
    public final void updateCurrencyForType(String value) {
        if (value.equals("I_Wire")) {
            currencySpinner.setVisibility2(0);
            payment.isExpedited = true;
        } else {
            currencySpinner.setVisibility2(8);
            payment.isExpedited = false;
        }
    }

    /**
     * Loads the currency list and keeps the row visible only for an expedited resubmit that has
     * currencies.
     */
    public final void updateCurrencyVisibility() {
        List<Currency> currencies = new ArrayList<>();
        PaymentOptions paymentOptions = App.sharedInstance.appConfig.sessions.value.options;
        if (paymentOptions != null) {
            currencies = paymentOptions.currencies;
            currencySpinner.setItems(currencies);
        }
        // In setInitialLoad this runs after updateMethodSpinner, so a new I_Wire payment's
        // currency row stays hidden until a method selection calls updateCurrencyForType again.
        if (isResubmit && payment.isExpedited && !currencies.isEmpty()) {
            currencySpinner.setValue(payment.currency);
        } else {
            currencySpinner.setVisibility2(8);
        }
    }

    /**
     * Shows recurrence for wires and ACH when the matching recurring option is on; I_Wire never
     * qualifies. Needs payment.paymentMethod to be non-null.
     */
    public final void updateRecurrenceVisibility(boolean resetDropdowns) {
        boolean isEligibleForWire =
                payment.paymentMethod.getIdString().equalsIgnoreCase("Wire") && App.sharedInstance.appConfig.sessions.value.options.recurringWiresEnabled;
        boolean isEligibleForAch =
                payment.paymentMethod.getIdString().equalsIgnoreCase("ACH") && App.sharedInstance.appConfig.sessions.value.options.recurringAchEnabled;
        // An ACH resubmit shows recurrence only when the payment is editable.
        if ((isEligibleForWire) || (isEligibleForAch && (!isResubmit || payment.isEditable))) {
            recurrenceField.setVisibility2(0);
            if (resetDropdowns) {
                recurrenceField.terminationSpinner.selectFirst();
                recurrenceField.frequencySpinner.selectFirst();
            }
        } else {
            // Hiding also clears the schedule through updateEditable(null), so no recurrence
            // travels with the payment.
            recurrenceField.setVisibility2(8);
            payment.isEditable = false;
            payment.updateEditable(null);
        }
    }

    /**
     * Unlocks the date field. On resubmit it also restores the stored due date into it.
     */
    public final void updateDateField() {
        dateField.setDateEnabled(true);
        if (isResubmit) {
            dateField.setDate(payment.dueDate);
        }
    }

    /**
     * Sets the recurrence minimum to the chosen date. A wire with no date falls back to the wire
     * start date, which is null until calendarInfo loads.
     */
    public final void updateDateLimits() {
        Date today = calendarInfo == null ? null : calendarInfo.wireStartDate;

        Date currentDate = dateField.getDateValue();

        if (currentDate != null) {
            recurrenceField.setMinDate(currentDate);
        }

        if (payment.paymentMethod != null && payment.paymentMethod.getIdString().equalsIgnoreCase("Wire")) {
            // Without a selected date, the wire start date bounds the recurrence.
            if (currentDate == null) {
                recurrenceField.setMinDate(today);
            }
        }
    }

    public final void updateMemoLimit(final String methodId) {
        // ACH allows 80 characters, Wire and I_Wire 140; anything else, including null or "",
        // gives 0, which turns the memo checks off.
        int max = methodId != null && methodId.equals("ACH") ? 80 :
                methodId != null && methodId.equals("Wire") || methodId != null && methodId.equals("I_Wire") ? 140 : 0;
        memoField.setCounterMax(max);
    }

    /**
     * Resubmits show the payee as read-only text. Otherwise it fills the spinner and subscribes to
     * its selections; with no eligible payees, nothing is subscribed.
     */
    public final void configurePayeeSpinner() {
        if (isResubmit) {
            payeeSpinner.setVisibility2(8);
            payeeReadOnlyField.setVisibility2(0);
            // The read-only payee row displays requestEmail.
            payeeReadOnlyField.setText(payment.payee.requestEmail);
        } else {
            payeeSpinner.setVisibility2(0);
            payeeReadOnlyField.setVisibility2(8);
            payeeSpinner.requiredError = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_required_from_account_txt);
            payeeSpinner.setNullable(true);
            List<Payee> payees = eligibleAccounts;
            if (payees != null && !payees.isEmpty()) {
                rx.Observable<Payee> selection;
                rx.functions.Action1 onPayeeSelected;
                // Pay-again looks for the first payee whose requestName equals payment.note. If
                // none matches, the spinner's items are not set here.
                if (isPayAgain) {
                    ArrayList matchingPayees = new ArrayList<>();
                    for (Payee payee : eligibleAccounts) {
                        if (payee.requestName.equals(payment.note)) {
                            matchingPayees.add(payee);
                            payeeSpinner.setItems(matchingPayees);
                            break;
                        }
                    }
                    // The spinner is set to position 1 and the selection is stored straight into
                    // the payment, with no method refresh.
                    payeeSpinner.spinner.setSelection(1);
                    selection = payeeSpinner.getSelectionObservable();
                    onPayeeSelected = (rx.functions.Action1<Payee>) payee -> payment.payee = payee;
                } else {
                    ArrayList payeeOptions = new ArrayList<>(eligibleAccounts);
                    // The first entry opens the add-payee screen
                    payeeOptions.add(0, new NewPayeeOption());
                    payeeSpinner.setItems(payeeOptions);
                    selection = payeeSpinner.getSelectionObservable();
                    // Choosing the add-payee entry opens FenbeRiaCreatePayee under request code 2
                    // and resets the spinner, so the entry is never kept as the payee.
                    onPayeeSelected = (rx.functions.Action1<Payee>) payee -> {
                        if (payee != null) {
                            if (payee instanceof NewPayeeOption) {
                                startActivityForResult(new Intent(getBaseContext(), FenbeRiaCreatePayee.class), 2);
                                payeeSpinner.selectFirst();
                            } else {
                                payment.payee = payee;
                                updateMethodSpinner(null);
                                // A real payee refreshes the method list. Recurrence is hidden for
                                // verified payees, whose only method is I_Wire.
                                recurrenceField.setVisibility2(payment.payee.isVerified ? 8 : 0);
                                updateDateField();
                            }
                        }
                    };
                }
                selection.subscribe(onPayeeSelected);
            }
        }
    }

    /**
     * Copies the form into payment. It runs before validation and when state is saved, so every
     * field reflects the current input.
     */
    public final void savePaymentState() {
        // Any type other than credit, including none, counts as not scheduled.
        payment.isScheduled = typeSpinner.getValue() != null && typeSpinner.getValue().
                equalsIgnoreCase(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_credit_txt));

        if (!isResubmit) {
            payment.paymentMethod = methodSpinner.getValue();
        }

        // The amount is stored both as its string form in reference and as a BigDecimal in total.
        payment.reference = amountField.getValue() == null ? null : amountField.getValue().toString();
        payment.total = amountField.getValue();
        RecurringSchedule recurring = null;
        // A hidden recurrence row saves no schedule, so updateEditable gets null.
        if (recurrenceField.isRowVisible()) {
            recurring = recurrenceField.getValue();
        }
        payment.updateEditable(recurring);

        payment.originatingAccount = originIdSpinner.getValue();
        // The memo text is kept in payment.frequency, and setInitialLoad reads it back from there.
        payment.frequency = memoField.getValue();
        payment.currency = currencySpinner.getValue();
        payment.dueDate = dateField.getValue();
    }

    /**
     * Handles request replies. Progress dialogs close for every call type. Status 200 applies the
     * data and returns; 201 falls through to an error built from EXTRA_TEXT; any other status or
     * call type is ignored.
     */
    @Override
    public void onCallStartedExtras(int callType, int statusCode, Bundle extras) {
        super.onCallStartedExtras(callType, statusCode, extras);
        dismissProgressDialogs();
        switch (callType) {
            // A 200 here brings the calendar and limits, then recomputes the recurrence minimum.
            case 16:
                if (statusCode == 200) {
                    calendarInfo =
                            (CalendarInfo) extras.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO");
                    amountLimits =
                            (TransactionLimits) extras.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_LIMIT_INFO");
                    updateDateLimits();
                    return;
                }
                if (statusCode != 201) {
                    return;
                }
                break;
            case 3310:
                if (statusCode == 200) {
                    // A 200 here reloads the config flag and payees, then rebuilds the payee,
                    // currency and recurrence rows.
                    isLimitCheckEnabled = App.sharedInstance.appConfig.sessions.value.options.offsetAccountMustBeValid;
                    eligibleAccounts = loadEligibleAccounts();
                    configurePayeeSpinner();
                    updateCurrencyVisibility();
                    setupFields();
                    return;
                }
                if (statusCode != 201) {
                    return;
                }
                break;
            default:
                return;
        }
        showError(extras.getString(Intent.EXTRA_TEXT), true);
    }

    /**
     * Wires the spinners in dependency order: payee, then method, origin IDs and type, then
     * from-accounts, currency, date and the restored values. Resubmit mode fixes the method as
     * read-only text.
     */
    @Override
    public void setInitialLoad(boolean isInitialLoad) {
        configurePayeeSpinner();
        if (isResubmit) {
            methodSpinner.setVisibility2(8);
            methodReadOnlyField.setVisibility2(0);
            methodReadOnlyField.setText(payment.paymentMethod.name);
            updateOriginIds(payment.paymentMethod);
            updateRecurrenceVisibility(false);
        } else {
            // New payments hide origin IDs until a method is picked.
            originIdSpinner.setVisibility2(8);
            methodReadOnlyField.setVisibility2(8);
            methodSpinner.setVisibility2(0);
            methodSpinner.requiredError = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_required_method_txt);
            methodSpinner.setNullable(true);
            OriginatingAccountFilter originatingFilter =
                    App.sharedInstance.appConfig.sessions.value.originatingFilter;
            if (payeeSpinner.getValue() != null) {
                Payee payee = payeeSpinner.getValue();
                List<PaymentMethod> methods = new ArrayList<>();
                methodSpinner.setViewEnabled(methodSpinner.spinner, true);
                // Uses the same payee-to-method rule as updateMethodSpinner.
                for (PaymentMethod pay : App.sharedInstance.appConfig.sessions.value.nonBatchMethods()) {
                    if (payee.isVerified ? payee.isDeleted && pay.getIdString().equals("I_Wire")
                            : payee.isActive && pay.getIdString().equals("ACH")
                            || payee.isDeleted && pay.getIdString().equals("Wire")) {
                        methods.add(pay);
                    }
                }
                List filteredMethods = new ArrayList<>(methods);
                // Methods with no originating account of their kind are dropped: ACH when hasAch
                // is false, wires when hasWire is false. The blocking calls only run over an
                // in-memory list.
                if (!originatingFilter.hasAch) {
                    Single filtered = rx.Observable.from(filteredMethods)
                            .filter((rx.functions.Func1<PaymentMethod, Boolean>) OriginatingAccountFilter::isNotAch).toList().toSingle();
                    filteredMethods = (List) filtered.toBlocking().value();
                }
                if (!originatingFilter.hasWire) {
                    Single filtered = rx.Observable.from(filteredMethods).filter((rx.functions.Func1<PaymentMethod, Boolean>) OriginatingAccountFilter::isNotWire).toList().toSingle();
                    filteredMethods = (List) filtered.toBlocking().value();
                }
                methodSpinner.setItems(filteredMethods);
            }

            // Each method choice first updates origin IDs, even for null, then matches the choice
            // to the config method by id before refreshing every dependent row.
            methodSpinner.getSelectionObservable().subscribe(paymentMethod -> {
                updateOriginIds(paymentMethod);
                if (paymentMethod == null) {
                    return;
                }
                for (PaymentMethod paymentMethod1 : App.sharedInstance.appConfig.sessions.value.nonBatchMethods()) {
                    if (paymentMethod1.getIdString().equals(paymentMethod.getIdString())) {
                        payment.paymentMethod = paymentMethod1;
                        updateRecurrenceVisibility(true);
                    }
                }
                updateTypeSpinner(payment.paymentMethod);
                updateOffsetAccounts(payment.payee);
                updateCurrencyForType(payment.paymentMethod.getIdString());
                updateDateField();
                updateMemoLimit(payment.paymentMethod.getIdString());
            });
        }
        // Runs in every mode. For resubmit it reselects the stored method and sets up the type and
        // currency rows.
        updateMethodSpinner(payment.paymentMethod);
        // The type row starts hidden and is shown again only when the selected method is ACH.
        typeSpinner.setVisibility2(8);
        typeSpinner.requiredError = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_error_required_type_txt);
        if (methodSpinner.getValue() != null) {
            String methodId = methodSpinner.getValue().getIdString();

            if (methodId != null && methodId.equalsIgnoreCase("ACH")) {
                typeSpinner.setVisibility2(0);
            }
        }
        List<String> transactionTypes = new ArrayList<>();
        transactionTypes.add(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_debit_txt));
        transactionTypes.add(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_credit_txt));
        typeSpinner.setItems(transactionTypes);
        // Credit marks an ACH payment scheduled; any other type, or a non-ACH method, clears the
        // flag.
        typeSpinner.getSelectionObservable().subscribe(s -> {
            if (s != null && payment.paymentMethod != null &&
                    payment.paymentMethod.getIdString().equals("ACH")) {
                payment.isScheduled = !s.equalsIgnoreCase(
                        ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_debit_txt));
            } else {
                payment.isScheduled = false;
            }
            updateDateField();
        });
        if (isResubmit || isPayAgain) {
            if (payment.paymentMethod != null) {
                updateTypeSpinner(payment.paymentMethod);
            }
        }
        updateTypeSpinner(payment.paymentMethod);
        fromAccountReadOnlyField.setVisibility2(8);
        fromAccountReadOnlyField.setText(ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt));
        // offsetAccounts is assigned here, before the updateOffsetAccounts calls below, which loop
        // over it.
        offsetAccounts = App.sharedInstance.appConfig.getByTypeForAll
                (AccountFeature.ALL);
        fromAccountSpinner.setItems(offsetAccounts);
        fromAccountSpinner.setNullable(true);
        // AccountEligibilityValidator receives this activity, so it can use the current form
        // state.
        fromAccountSpinner.validators.add(new AccountEligibilityValidator(this));
        fromAccountSpinner.getSelectionObservable().subscribe(accountDetails -> {
            if (accountDetails != null) {
                payment.method = accountDetails;
                payment.status = accountDetails.accountNumber;
                payment.paymentId = accountDetails.internalId;
            }
        });
        // The from-account spinner is usable only once both payee and method are known.
        boolean fromEligibleForMethod = payment.payee != null && payment.paymentMethod != null;
        fromAccountSpinner.setViewEnabled(fromAccountSpinner.spinner, fromEligibleForMethod);
        // For edits, the saved account is looked up by the account number kept in payment.status.
        // The second updateOffsetAccounts call below then copies that selection into the payment.
        if (isResubmit || isPayAgain) {
            updateOffsetAccounts(payment.payee);
            fromAccountSpinner.setValue(App.sharedInstance.appConfig.findByCode(payment.status));
        }

        updateOffsetAccounts(payment.payee);
        updateCurrencyVisibility();
        // On a first load of a new payment the date stays locked until a payee is chosen; later
        // calls leave it as it is.
        if (isInitialLoad) {
            if (!isResubmit && !isPayAgain) {
                dateField.setDateEnabled(false);
            }
        }
        // A stored due date is shown again. Otherwise the date unlocks only when calendar, payee
        // and method are all present.
        if (payment.dueDate != null) {
            dateField.setDateEnabled(true);
            dateField.setDate(payment.dueDate);
        } else if (calendarInfo != null && payment.payee != null && payment.paymentMethod != null) {
            dateField.setDateEnabled(true);
        }

        // Recurrence lists and saved values are set up before the memo, memo limit and amount are
        // restored.
        setupFields();
        memoField.setText(payment.frequency);
        updateMemoLimit(payment.paymentMethod != null ? payment.paymentMethod.getIdString() : "");
        BigDecimal paymentTotal = payment.total;
        if (paymentTotal != null) {
            amountField.setAmount(paymentTotal);
        }

    }

    /**
     * Fills the recurrence spinners, restores an existing schedule on resubmit, and refreshes the
     * date limits. It runs both from setInitialLoad and after the 3310 reply.
     */
    public final void setupFields() {
        recurrenceField.validators.add(new DateFieldValidator(dateField));

        PaymentOptions options = App.sharedInstance.appConfig.sessions.value.options;

        List<Frequency> createFrequencies = options.recurringFrequencies;
        // Resubmits offer the frequencies allowed for this payment; new payments get the full
        // recurring list.
        List<Frequency> modifyFrequencies = options.frequenciesFor(payment);
        List<NavigationPolicy.TerminationType> types =
                App.sharedInstance.appConfig.sessions.value.options.terminateConditions;
        // If any of the three lists is null, the recurrence spinners are left unfilled.
        if (createFrequencies != null && modifyFrequencies != null && types != null) {
            if (isResubmit) {
                recurrenceField.frequencySpinner.setItems(modifyFrequencies);
            } else {
                recurrenceField.frequencySpinner.setItems(createFrequencies);
            }
            recurrenceField.terminationSpinner.setItems(types);
            // updateRecurrenceVisibility runs before the saved schedule is applied, so a
            // non-eligible resubmit hides the row and clears the schedule.
            if (isResubmit && payment.approval != null) {
                updateRecurrenceVisibility(false);
                recurrenceField.setValue(payment.approval);
            }
        }
        updateDateLimits();
    }

    /**
     * Next saves the form and, if it validates, starts FenbeRiaSubmitPayment under request code 1
     * with the payment and both mode flags.
     */
    @Override
    public void bindDoneButton(MaterialButton continueButton) {
        UiHelper.setPositiveFooterButton(continueButton, ResourceResolver.instance.getTextValue
                (R.string.alias_global_nextbutton_txt));
        continueButton.setOnClickListener(v -> {
            savePaymentState();
            if (validateForm()) {
                UiHelper.getAnalytics().track(1867);
                Intent intent = new Intent(FenbeRiaCreatePayment.this, FenbeRiaSubmitPayment.class);
                intent.putExtra("com.dortevik.extra.PAYMENT", payment);
                intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                intent.putExtra("com.dortevik.extra.IS_PAYAGAIN ", isPayAgain);
                startActivityForResult(intent,
                        1);
            }
        });
    }

    /**
     * Request 1 result 1 passes the result text back as SNACKBAR_TEXT with result 500; result 2
     * passes it back as RESULT_TEXT with result 2. Both then finish. Any other result keeps the
     * form open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                            data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    setResult(500, returnIntent);
                } else if (resultCode == 2) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("com.dortevik.extra.RESULT_TEXT",
                            data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    setResult(2, returnIntent);
                } else {
                    return;
                }
                finish();
                break;
            // After the add-payee screen the spinner returns to its first entry. With no break,
            // the call then also reaches super.
            case 2:
                payeeSpinner.selectFirst();
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calendar and limits come back from saved state, so the picker and limit checks work without
     * a new request.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        calendarInfo =
                (CalendarInfo) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT_CAL_INFO");
        amountLimits =
                (TransactionLimits) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT_AMOUNT_LIMITS_INFO");
    }

    /**
     * Saves the payment under both keys so onCreate can restore it in either mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePaymentState();
        outState.putSerializable("com.dortevik.extra.PAYMENT", payment);
        outState.putSerializable("com.dortevik.extra.PAYAGAIN", payment);
        outState.putSerializable("com.dortevik.extra.PAYMENT_CAL_INFO", calendarInfo);
        outState.putSerializable("com.dortevik.extra.PAYMENT_AMOUNT_LIMITS_INFO", amountLimits);
    }

    /**
     * The payment comes from a new object, then the PAYMENT extra, then the PAYAGAIN extra, and
     * finally saved state; each later source overrides the earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payment = new Payment();
        if (getIntent().hasExtra("com.dortevik.extra.PAYMENT")) {
            payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        }
        if (getIntent().hasExtra("com.dortevik.extra.PAYAGAIN")) {
            payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYAGAIN");
            // A repeated payment starts without a due date
            payment.dueDate = null;
        }
        // Only a start without restored state fires the requests whose replies fill payees,
        // calendar and limits.
        if (savedInstanceState != null && savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT") != null) {
            payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");
        } else if (savedInstanceState != null && getIntent().hasExtra("com.dortevik.extra.PAYAGAIN")) {
            payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYAGAIN");
        } else {
            // The payee request is skipped when eligibleAccounts already holds payees.
            if (eligibleAccounts == null || eligibleAccounts.isEmpty()) {
                taskRunner.execute(false, new RetailPaymentsRequest(), false);
            }
            taskRunner.execute(false, new InitTaxPaymentRequest(), false);
        }
    }

    /**
     * Marker type for the add-payee entry at the top of the payee list, recognised by instanceof.
     */
    public static final class NewPayeeOption extends Payee {
    }

    /**
     * Returns the smallest positive limit for the payment's method and type, or null when no
     * method is known. A missing payment method is filled from the spinner.
     */
    public static BigDecimal calculateLimit(FenbeRiaCreatePayment parent, Payment payment) {
        if (payment.paymentMethod == null) {
            if (parent.methodSpinner.getValue() == null) {
                return null;
            }
            payment.paymentMethod = parent.methodSpinner.getValue();
        }
        boolean eligibleForAch = payment.paymentMethod.getIdString().equalsIgnoreCase("ACH");
        String limitMin;
        String limitMax;
        String limitOther;

        // ACH payments use the edit set when scheduled (credit) and the plain set otherwise; every
        // non-ACH method uses the wire set.
        if (eligibleForAch) {
            if (payment.isScheduled) {
                limitMin = parent.amountLimits.achEditMin;
                limitMax = parent.amountLimits.achEditMax;
                limitOther = parent.amountLimits.achEditOther;
            } else {
                limitMin = parent.amountLimits.achMin;
                limitMax = parent.amountLimits.achMax;
                limitOther = parent.amountLimits.achOther;
            }
        } else {
            limitMin = parent.amountLimits.wireMin;
            limitMax = parent.amountLimits.wireMax;
            limitOther = parent.amountLimits.wireOther;

        }

        // Blank or zero limits are ignored; the smallest remaining one applies
        rx.Observable limits = rx.Observable.just(limitMin, limitMax, limitOther)
                .map(limit -> TextUtils.isEmpty(limit) ? BigDecimal.ZERO : new BigDecimal(limit))
                .map(limit -> limit.signum() == 0 ? null : limit)
                .filter(limit -> limit != null)
                .collect(() -> new MinTracker<>(Comparable::compareTo), (rx.functions.Action2<MinTracker, BigDecimal>) MinTracker::offer)
                .map(TrackedMinimum.INSTANCE);
        // Example: limits "10000", "2500.50" and "" leave 10000 and 2500.50, so the result is
        // 2500.50.
        return (BigDecimal) limits.toBlocking().firstOrDefault(null);
    }

}
