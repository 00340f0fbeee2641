/*
 * Shows a read-only summary of a batch payment passed in the launching intent, submits it when the
 * footer button is tapped and handles the server's reply. onAfterCreate reads the resubmit flag
 * and the Payment, then fills one labelled field per layout group and hides the groups whose data
 * is absent. The click handler reads those same two fields to send either an update request
 * (resubmit) or a create request through callManager. onCallStartedExtras handles request codes 14
 * and 15. On 200 it marks the sessions stale, returns the server text and finishes; on 201 it
 * shows an error dialog.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.requests.RetailPaymentCreateRequest;
import app.requests.UpdateSchedulePaymentRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NavigationPolicy;
import payments.model.Payment;
import lib.mobile.core.feature.retailplus.RetailPlusProfile;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class FenbeRiaSubmitBatchPayment extends BaseActivity {
    /**
     * One instance of each format per activity, used below for the due date and for both money
     * amounts.
     */
    public final DateFormat         dateFormat   = DateFormatter.newDateFormat();
    public final NumberFormat       amountFormat = MoneyParser.newAmountFormat();
    public       Payment            payment;
    public       boolean            resubmit;

    /**
     * Only request codes 14 and 15 are handled here. For them, any response code other than 200 or
     * 201 does nothing beyond the super call.
     */
    @Override public void onCallStartedExtras(int requestCode, int responseCode, Bundle  bundle) {
        super.onCallStartedExtras(requestCode, responseCode, bundle);

        if (requestCode == 14 || requestCode == 15) {
            switch (responseCode) {
                case 200:
                    // The stale flag is set on the app-wide sessions before the activity closes,
                    // so code that reads sessions next finds it already set.
                    App.instance.appConfig.sessions.stale = true;
                    Intent i = new Intent();
                    // The server's EXTRA_TEXT is copied under RESULT_TEXT so the caller can show
                    // it. If the bundle has no EXTRA_TEXT, a null string is put.
                    i.putExtra("com.dortevik.extra.RESULT_TEXT", bundle.getString(Intent.EXTRA_TEXT));
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    break;
                case 201:
                    final String message = bundle.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(message, true);
                    break;
            }
        }
    }

    @Override public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.retail_plus_submit_batch_payment);
        UiHelper.applyBackground(findViewById(android.R.id.content));

        // Get the action bar and set the title
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_screen_title_submit_txt), false);

        // grab payment if it was passed
        resubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);
        // The caller must supply the extra that matches the flag: PAYMENT when resubmitting,
        // PAYAGAIN otherwise. Every field below dereferences payment.
        payment = resubmit ? (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT") : (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYAGAIN");

        //Set up the screen
        final ViewGroup batch_name = (ViewGroup) findViewById(R.id.batch_group_name);
        // Each addCalroNexFragment call adds a labelled field with the given tag into its group
        // and returns something whose text is set from the payment.
        UiHelper.addCalroNexFragment(batch_name, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_batch_group_display_txt), "batch_name")
                .setText(payment.paymentRequest.reference);

        final ViewGroup offset_account_choice = (ViewGroup) findViewById(R.id.offset_account_choice);
        UiHelper.addCalroNexFragment(offset_account_choice, ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountaccessory_txt), "offset_acct")
                .setText(payment.paymentId);

        final ViewGroup batch_payment_method = (ViewGroup) findViewById(R.id.batch_payment_method);
        // The payment method is taken from the session's profile, not from the payment itself.
        UiHelper.addCalroNexFragment(batch_payment_method, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_method_display_txt), "payment_method")
                .setText(RetailPlusProfile.of(App.instance.appConfig.sessions).achBatchMethod().getName());

        final ViewGroup batch_payment_delivery_date = (ViewGroup) findViewById(R.id.batch_payment_delivery_date);
        UiHelper.addCalroNexFragment(batch_payment_delivery_date, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_date_display_txt), "delivery_date")
                .setText(dateFormat.format(payment.dueDate));
        final ViewGroup frequencyGroup = (ViewGroup) findViewById(R.id.frequency);
        final ViewGroup recurrenceGroup = (ViewGroup) findViewById(R.id.recurrence);
        final ViewGroup extraRecurrenceGroup = (ViewGroup) findViewById(R.id.extra_recurrence);

        // The three schedule groups cascade. Frequency shows whenever an approval exists,
        // recurrence only when that frequency is not one-time, and the extra group depends on the
        // termination type.
        if(null != payment.approval) {
            UiHelper.addCalroNexFragment(frequencyGroup,
                    ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_frequency_label_txt), "frequency")
                    .setText(payment.approval.frequency.label);

            if(!payment.approval.frequency.oneTime) {

                UiHelper.addCalroNexFragment(recurrenceGroup,
                        ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_recurrence_label_txt),
                        "recurrence")
                        .setText(payment.approval.terminationCondition.type.label);

                final NavigationPolicy.TerminationType recurrenceOption = payment.approval.terminationCondition.type;
                // END_DATE casts the value to a Date and formats it, NUMBER shows the value
                // through String.valueOf (a value of 12 displays "12"), and any other type hides
                // the extra group.
                if (recurrenceOption == NavigationPolicy.TerminationType.END_DATE) {
                    UiHelper.addCalroNexFragment(extraRecurrenceGroup,
                            ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_end_date_txt),
                            "extra_recurrence").setText(DateFormatter.formatDate((Date) payment.approval.terminationCondition.value));
                } else if (recurrenceOption != NavigationPolicy.TerminationType.NUMBER) {
                    extraRecurrenceGroup.setVisibility(View.GONE);
                } else {
                    UiHelper.addCalroNexFragment(extraRecurrenceGroup,
                            ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_recurrence_repeat_value_label_txt),
                            "extra_recurrence").setText(String.valueOf(payment.approval.terminationCondition.value));
                }
            } else{
                // A one-time frequency has no recurrence, so both dependent groups are hidden.
                extraRecurrenceGroup.setVisibility(View.GONE);
                recurrenceGroup.setVisibility(View.GONE);
            }
        } else {
            // Without an approval none of the schedule groups has data, so all three are hidden.
            frequencyGroup.setVisibility(View.GONE);
            extraRecurrenceGroup.setVisibility(View.GONE);
            recurrenceGroup.setVisibility(View.GONE);
        }

        final ViewGroup grp_originating_id = (ViewGroup) findViewById(R.id.grp_originating_id);
        // The originating account shows as name and id value joined by a slash; name "Ops" with id
        // value "42" gives "Ops/42".
        if (payment.originatingAccount != null) {
            UiHelper.addCalroNexFragment(grp_originating_id, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt), "origin_id")
                    .setText(payment.originatingAccount.name + "/" + payment.originatingAccount.id.value);
        } else {
            grp_originating_id.setVisibility(View.GONE);
        }

        final ViewGroup grp_amount = (ViewGroup) findViewById(R.id.grp_amount);
        // The amount field holds two lines: the credit label with paymentRequest.amount, then the
        // debit label with paymentRequest.fee. With labels "Credit" and "Debit" and values 100 and
        // 2, it reads "Credit: " plus the formatted 100, a newline, then "Debit: " plus the
        // formatted 2.
        UiHelper.addCalroNexFragment(grp_amount, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_amount_display_txt), "amount")
                .setText(String.format("%s: %s\n%s: %s",
                        ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt), amountFormat.format(payment.paymentRequest.amount),
                        ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt), amountFormat.format(payment.paymentRequest.fee)));

        final ViewGroup batch_memo = (ViewGroup) findViewById(R.id.batch_memo);
        // The memo field is filled from payment.frequency.
        UiHelper.addCalroNexFragment(batch_memo, ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_create_payment_note_display_txt), "memo")
                .setText(payment.frequency);

        //Set up footer button
        final MaterialButton submit = (MaterialButton) findViewById(R.id.action_submit_button);
        UiHelper.setPositiveFooterButton(submit, ResourceResolver.instance.getTextValue(R.string.alias_global_submitbutton_txt));
        // Each tap first tracks event 1912, then sends one request built from the same payment.
        // The request type is chosen by the resubmit flag read at creation.
        submit.setOnClickListener(view -> {
            UiHelper.getInstanceOrDefault().trackEvent(1912);

            if (resubmit) {
                callManager.execute(false, new UpdateSchedulePaymentRequest(payment), false);
            } else {
                callManager.execute(false, new RetailPaymentCreateRequest(payment), false);
            }
        });
    }
}
