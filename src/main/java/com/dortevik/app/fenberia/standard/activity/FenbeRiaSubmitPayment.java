/*
 * Shows a read-only summary of a Payment taken from the launching Intent and sends it to the
 * server when the user taps submit. onAfterCreate sets the layout, reads the payment and the
 * resubmit flag from the Intent and looks up each row group. onSessionChanged reads the fields
 * that onAfterCreate assigns, so it needs onAfterCreate to have run first. It fills the groups
 * with labelled values, hides groups whose data does not apply, and wires the submit button. The
 * button starts an update request when resubmit is set and a create request otherwise, and
 * onCallStartedExtras turns the call's result into an activity result or an error dialog.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.format.MoneyParser;
import app.core.util.format.DateFormatter;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import payments.model.Payment;
import app.ui.util.UiHelper;
import app.requests.RetailPaymentCreateRequest;
import app.requests.UpdateSchedulePaymentRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

public class FenbeRiaSubmitPayment extends BaseActivity {

    /**
     * Formats both the start date and, for end-date schedules, the termination date shown on this
     * screen.
     */
    public final DateFormat dateFormat = DateFormatter.create();
    /**
     * Assigned in the constructor from MoneyParser.create() and used only to format the amount
     * row.
     */
    public final NumberFormat numberFormat;
    public ViewGroup amountGroup;
    public ViewGroup currencyGroup;
    public ViewGroup endDateGroup;

    public ViewGroup frequencyGroup;
    public ViewGroup fromAccountGroup;
    public ViewGroup noteGroup;

    public ViewGroup originatingIdGroup;
    public ViewGroup payeeGroup;
    /**
     * Deserialized from the PAYMENT extra in onAfterCreate; every row and both request types are
     * built from this object.
     */
    public Payment payment;

    public ViewGroup paymentMethodGroup;
    public ViewGroup paymentTypeGroup;
    public ViewGroup recurrenceGroup;
    public ViewGroup repeatValueGroup;
    /**
     * Read from the IS_RESUBMIT extra, defaulting to false. It chooses between the update and
     * create requests and between result code 2 and result code 1 on success.
     */
    public boolean resubmit;
    public ScrollView scrollView;

    public MaterialButton submitButton;
    public ViewGroup startDateGroup;

    public FenbeRiaSubmitPayment() {
        numberFormat = MoneyParser.create();
    }

    @Override
    public void onSessionChanged() {
        scrollView.setBackgroundColor(
                ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
        UiHelper.addCalroNexFragment(payeeGroup,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_payee_display_txt),
                "payee").setText(payment.payee.name);
        // True only when the session option allows unbalanced ACH and the method id equals "ACH"
        // ignoring case. In that case the from-account row shows a fixed text instead of
        // payment.paymentId.
        boolean isUnbalancedAch = App.sharedInstance.appConfig.sessions.value.options.achUnbalancedEnabled
                && payment.paymentMethod.getIdString().equalsIgnoreCase("ACH");
        UiHelper.addCalroNexFragment(fromAccountGroup, ResourceResolver.instance
                .getTextValue(R.string.alias_retail_plus_create_payment_from_account_display_txt),
                "from_acct").setText(isUnbalancedAch
                ? ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt)
                : payment.paymentId);
        UiHelper.addCalroNexFragment(paymentMethodGroup,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt),
                "payment_method").setText(payment.paymentMethod.name);
        // Payment Type for ACH Payments
        if (payment.paymentMethod.getIdString().equalsIgnoreCase("ACH")) {
            // Only ACH payments get a type row: scheduled ones are labelled credit and the rest
            // debit. For any other method the group is hidden.
            String paymentType = payment.isScheduled
                    ? ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_credit_txt)
                    : ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_debit_txt);
            UiHelper.addCalroNexFragment(paymentTypeGroup,
                    ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_type_display_txt),
                    "payment_type").setText(paymentType);
        } else {
            paymentTypeGroup.setVisibility(View.GONE);
        }
        // Originating ID, if any
        if (payment.originatingAccount != null) {
            // The originating ID row shows the account name when one is attached; with no
            // originating account the group is hidden.
            UiHelper.addCalroNexFragment(originatingIdGroup,
                            ResourceResolver.instance
                                    .getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt),
                            "originating_id")
                    .setText(payment.originatingAccount.name);
        } else {
            originatingIdGroup.setVisibility(View.GONE);
        }
        // The currency row appears only for expedited payments. It shows the code followed by the
        // symbol in parentheses, so a code of USD with symbol $ gives "USD ($)".
        if (payment.isExpedited) {
            UiHelper.addCalroNexFragment(currencyGroup,
                    ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_currency_display_txt),
                    "currency").setText(
                    payment.currency.getCurrencyCode() + " (" + payment.currency.getSymbol() + ')');
        } else {
            currencyGroup.setVisibility(View.GONE);
        }
        // payment.reference is parsed as a BigDecimal before formatting, so it must hold a numeric
        // string. Otherwise the BigDecimal constructor throws NumberFormatException.
        UiHelper.addCalroNexFragment(amountGroup,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_amount_display_txt),
                "amount")
                .setText(numberFormat.format(new BigDecimal(payment.reference)));
        RecurringSchedule approval = payment.approval;
        // The frequency block runs when a schedule with a frequency is attached and the payment is
        // editable or the frequency has a label; the branch then reads approval.frequency directly.
        if (approval != null && approval.frequency != null && (payment.isEditable || approval.frequency.label != null)) {
            UiHelper.addCalroNexFragment(frequencyGroup,
                    ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_frequency_display_txt),
                    "frequency").setText(approval.frequency.label);
            // A recurring frequency shows the termination type label, then at most one value row
            // chosen by that type.
            if (!approval.frequency.oneTime) {
                UiHelper.addCalroNexFragment(recurrenceGroup, ResourceResolver.instance
                        .getTextValue(R.string.alias_retail_plus_create_payment_terminate_condition_display_txt),
                        "termination")
                        .setText(approval.terminationCondition.type.label);
                // END_DATE treats the termination value as a date and shows it in the end-date
                // group, hiding the count group.
                if (approval.terminationCondition.type == NavigationPolicy.TerminationType.END_DATE) {
                    repeatValueGroup.setVisibility(View.GONE);
                    UiHelper.addCalroNexFragment(endDateGroup, ResourceResolver.instance
                            .getTextValue(R.string.alias_retail_plus_create_payment_end_date_display_txt),
                            "repeat")
                            .setText(dateFormat.format(approval.terminationCondition.value));
                } else if (approval.terminationCondition.type == NavigationPolicy.TerminationType.NUMBER) {
                    // NUMBER shows the value as text, so a value of 12 displays "12", and the
                    // end-date group is hidden.
                    endDateGroup.setVisibility(View.GONE);
                    UiHelper.addCalroNexFragment(repeatValueGroup, ResourceResolver.instance
                            .getTextValue(R.string.alias_retail_plus_create_payment_number_of_payments_display_txt),
                            "repeat")
                            .setText(String.valueOf(approval.terminationCondition.value));
                } else {
                    // Any other termination type keeps the termination row but hides both value
                    // rows.
                    repeatValueGroup.setVisibility(View.GONE);
                    endDateGroup.setVisibility(View.GONE);
                }
            } else { // no recurrence: hide termination, repeat value and end date fields
                recurrenceGroup.setVisibility(View.GONE);
                repeatValueGroup.setVisibility(View.GONE);
                endDateGroup.setVisibility(View.GONE);
            }
        } else { // missing recurrence info: hide frequency, termination, repeat value and end date fields
            frequencyGroup.setVisibility(View.GONE);
            recurrenceGroup.setVisibility(View.GONE);
            repeatValueGroup.setVisibility(View.GONE);
            endDateGroup.setVisibility(View.GONE);
        }
        // The start date row always shows payment.dueDate, whatever branch the schedule took.
        UiHelper.addCalroNexFragment(startDateGroup,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_date_display_txt),
                "start_date").setText(dateFormat.format(payment.dueDate));
        // The note row, tagged "memo", is filled from payment.frequency.
        UiHelper.addCalroNexFragment(noteGroup,
                ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_note_display_txt),
                "memo").setText(payment.frequency);

        UiHelper.setPositiveFooterButton(
                submitButton, ResourceResolver.instance.getTextValue(R.string.alias_global_submitbutton_txt));
        // Attach submit click listener
        submitButton.setOnClickListener(view -> {
            // Four analytics event ids cover the combinations of resubmit and isEditable. The
            // request wraps the payment as it is at click time.
            if (resubmit) {
                if (payment.isEditable) {
                    UiHelper.getAnalytics().trackEvent(2140);
                } else {
                    UiHelper.getAnalytics().trackEvent(1875);
                }
                callManager.startCall(false, new UpdateSchedulePaymentRequest(payment),
                        false);
            } else {
                if (payment.isEditable) {
                    UiHelper.getAnalytics().trackEvent(2139);
                } else {
                    UiHelper.getAnalytics().trackEvent(1874);
                }
                // A first submission sends a create request for the same payment object.
                callManager.startCall(false, new RetailPaymentCreateRequest(payment), false);
            }
        });
    }

    @Override
    public void onCallStartedExtras(int handle, int resultCode, Bundle extras) {
        // The superclass runs first for every call. This screen then reacts only to handles 14 and
        // 15, and only to result codes 200 and 201; anything else is ignored here.
        super.onCallStartedExtras(handle, resultCode, extras);
        if ((handle == 14) || (handle == 15)) {
            switch (resultCode) {
                case 200:
                    // flag the payment store so it is refreshed later
                    App.sharedInstance.appConfig.sessions.stale = true;

                    // On success the server's text is copied under RESULT_TEXT. The result code is
                    // 2 for a resubmission and 1 otherwise, so the caller can tell the two apart
                    // before this screen finishes.
                    Intent successResult = new Intent();
                    successResult.putExtra("com.dortevik.extra.RESULT_TEXT", extras.getString("android.intent.extra.TEXT"));
                    int resultValue = resubmit
                            ? 2
                            : 1;
                    setResult(resultValue, successResult);
                    finish();
                    break;
                case 201:
                    // A 201 result shows the returned text in an error dialog and leaves the
                    // screen open with the payment unchanged.
                    showErrorDialog(extras.getString("android.intent.extra.TEXT"), true);
                    break;
            }
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById lookups below, or they would return null.
        setContentView(R.layout.small_business_submit_payment);
        UiHelper.applyBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance
                .getTextValue(R.string.alias_retail_plus_screen_title_submit_txt), false);
        // The payment must be present in the Intent, since onSessionChanged dereferences it
        // without a null check.
        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        resubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);

        // Each group is a container that onSessionChanged either fills through
        // UiHelper.addCalroNexFragment or hides.
        scrollView = findViewById(R.id.create_payment_scrollview);
        payeeGroup = findViewById(R.id.grp_payee);
        fromAccountGroup = findViewById(R.id.grp_from_account);
        paymentMethodGroup = findViewById(R.id.grp_payment_method);
        paymentTypeGroup = findViewById(R.id.grp_payment_type);
        originatingIdGroup = findViewById(R.id.grp_originating_id);
        currencyGroup = findViewById(R.id.grp_payment_currency);
        amountGroup = findViewById(R.id.grp_payment_amount);
        frequencyGroup = findViewById(R.id.grp_frequency);
        recurrenceGroup = findViewById(R.id.grp_recurrence);
        repeatValueGroup = findViewById(R.id.grp_recurrence_repeat_value);
        startDateGroup = findViewById(R.id.grp_payment_date);
        endDateGroup = findViewById(R.id.grp_end_date);
        noteGroup = findViewById(R.id.grp_note);
        submitButton = findViewById(R.id.grp_submit_button);
    }
}
