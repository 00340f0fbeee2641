/*
 * Read-only summary of one customer-to-customer payment taken from the launching intent: amount,
 * source account, payee when known, date and an optional note. It adds no actions and makes no
 * server calls.
 */
package com.dortevik.app.c2c.activity;

import android.text.TextUtils;

import com.dortevik.firstunited.R;

import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.core.util.format.DateFormatter;

/**
 * This screen allows the user to review the details of a C2C payment.
 */
public class CustomerToCustomerReviewPayment extends DetailsActivity {

    /**
     * A reference to the payee selected for C2C payment
     */
    public PayeeInfo payee;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_c2c_payment_details_title_txt);
    }

    @Override
    public void populateDetails() {
        // When the payees feature flag is on, a payment with no payee stops the screen with a
        // RuntimeException. When the flag is off, payee is not set here and the payee row below is
        // skipped.
        final boolean payeesEnabled = ResourceResolver.instance.getBoolean2(R.string.alias_is_c2c_payees_enabled);
        final Payment payment = getIntent().getParcelableExtra("com.dortevik.extra.PAYMENT");

        if (payeesEnabled) {
            if (payment.getPayee() == null) {
                throw new RuntimeException("Payee ID missing");
            }
            payee = payment.getPayee();
        }

        addAmountRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
                payment.getAmount());
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_c2c_from_account_display_txt),
                UiHelper.getAccountDisplayName(payment.getAccount()));

        if (payee != null) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_c2c_label_payee_txt),
                    payee.getName() + " " + payee.getAccountNumber());
        }
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_c2c_label_payment_date_txt),
                DateFormatter.formatDate(payment.getDate()));

        final CharSequence note = payment.getNote();
        // TextUtils.isEmpty is true for both null and empty text, so the note row appears only
        // when the note has characters.
        if (!TextUtils.isEmpty(note)) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_c2c_optional_note_display_txt),
                    note.toString());
        }

    }
}
