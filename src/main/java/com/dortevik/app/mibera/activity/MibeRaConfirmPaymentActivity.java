/*
 * Shows a read-only summary of a bill payment and submits it when the user confirms.
 * populateContent builds the rows from the payment in the intent and adds a confirm button that
 * sends a create or update request, depending on the edit flag. If the returned payment's transfer
 * still has workflow steps, onCallStartedExtras opens MibeRaConfirmAddressActivity with request
 * code 1. onActivityResult then passes that screen's result 500 back and closes this screen as
 * well.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.transfers.Payment;
import app.ui.util.UiHelper;
import app.requests.BillPayCreateRequest;
import app.requests.UpdateBillPaymentRequest2;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;

/**
 * Shows a summary of a bill payment for the user to confirm.
 */
public class MibeRaConfirmPaymentActivity extends DetailsActivity {

    public Payment payment;
    public boolean editMode = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_confirm_payment_title_txt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populateContent() {
        // Read under "extra.PAYMENT", while the address screen reads "com.dortevik.extra.PAYMENT".
        payment = (Payment) getIntent().getSerializableExtra("extra.PAYMENT");
        editMode = getIntent().getBooleanExtra("extra.EDIT_MODE", false);

        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_amount_label_txt), payment.amount);

        // Name and number are joined by one space; by Java string concatenation a null part shows
        // as the text "null".
        String payFromValue = payment.account.name + " " + payment.account.accountNumber;
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_from_label_txt), (CharSequence) payFromValue);

        String payToValue = null;
        String payToLabel = null;
        // The first two branches need a usable routing number: not null, not empty, not the text
        // "null" in any case, and not equal to the bank name ignoring case. With an account number
        // too, the value is the bank name, a space, the account number, then the routing number on
        // a new line. Without one, it is the bank name followed by " -" and the routing number.
        // Otherwise only the bank name shows. The bank name must be non-null once the first three
        // routing checks pass.
        if (payment.transfer.routingNumber != null && !payment.transfer.routingNumber.isEmpty() && !payment.transfer.routingNumber.equalsIgnoreCase("null") && !payment.transfer.bankName.equalsIgnoreCase(payment.transfer.routingNumber) && payment.transfer.accountNumber != null) {
            payToLabel = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt);
            payToValue = payment.transfer.bankName + " " + payment.transfer.accountNumber + "\n" + payment.transfer.routingNumber;
        } else if (payment.transfer.routingNumber != null && !payment.transfer.routingNumber.isEmpty() && !payment.transfer.routingNumber.equalsIgnoreCase("null") && !payment.transfer.bankName.equalsIgnoreCase(payment.transfer.routingNumber)) {
            payToLabel = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt);
            payToValue = payment.transfer.bankName + " -" + payment.transfer.routingNumber;
        } else {
            // The label is the same in all three branches; only the value differs.
            payToLabel = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt);
            payToValue = payment.transfer.bankName;
        }
        addDetailRow(payToLabel, (CharSequence) payToValue);

        // Send and delivery dates; both are shown on separate lines when both apply
        String sendDateValue = null;
        String deliveryDateValue = null;
        // With the settings flag off, the send date is the created date. The delivery date is the
        // attachment's date, or failing that the due date, when it falls on a different day from
        // the created date. Example: if the attachment date matches the created day but the due
        // date is a day later, the due date is used. With the flag on, the delivery date is the
        // due date. The send date is then the attachment's date, or else the created date,
        // whichever first falls on a different day from the due date.
        if (!App.sharedInstance.appConfig.locations.value.settings.enabled) {
            if (payment.createdDate != null) {
                sendDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt) + ": " + DateFormatter.formatDate(payment.createdDate);
            }
            if (payment.createdDate != null && payment.attachment.date != null && !DateFormatter.isSameDay(payment.createdDate, payment.attachment.date)) {
                deliveryDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt) + ": " + DateFormatter.formatDate(payment.attachment.date);
            } else if (payment.createdDate != null && payment.dueDate != null && !DateFormatter.isSameDay(payment.createdDate, payment.dueDate)) {
                deliveryDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt) + ": " + DateFormatter.formatDate(payment.dueDate);
            }
        } else {
            if (payment.dueDate != null && payment.attachment.date != null && !DateFormatter.isSameDay(payment.dueDate, payment.attachment.date)) {
                sendDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt) + ": " + DateFormatter.formatDate(payment.attachment.date);
            } else if (payment.dueDate != null && payment.createdDate != null && !DateFormatter.isSameDay(payment.dueDate, payment.createdDate)) {
                sendDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt) + ": " + DateFormatter.formatDate(payment.createdDate);
            }
            if (payment.dueDate != null) {
                deliveryDateValue = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt) + ": " + DateFormatter.formatDate(payment.dueDate);
            }
        }

        // With both values the row has two lines, with one only that line, and with neither the
        // row is given null.
        String dateValue;
        if (sendDateValue != null && deliveryDateValue != null) {
            dateValue = sendDateValue + "\n" + deliveryDateValue;
        } else if (sendDateValue != null) {
            dateValue = sendDateValue;
        } else {
            dateValue = deliveryDateValue;
        }

        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_date_label_txt), (CharSequence) dateValue);

        // The fee is compared as text with zero formatted by MoneyParser.formatAmount. Any fee
        // text that differs from that string, even in format alone, is shown in parentheses after
        // the delivery method name.
        if (!payment.attachment.getFee().equalsIgnoreCase(MoneyParser.formatAmount(BigDecimal.ZERO))) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt),
                    (CharSequence) (payment.attachment.name + " (" + payment.attachment.getFee() + ")"));
        } else {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt),
                    (CharSequence) payment.attachment.name);
        }


        // A null or empty invoice number omits the memo row.
        if (payment.invoiceNumber != null && !payment.invoiceNumber.isEmpty()) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_memo_label_txt), (CharSequence) payment.invoiceNumber);
        }

        final ActionItem.ActionButtonBuilder actionButtonBuilder = new ActionItem.ActionButtonBuilder();
        actionButtonBuilder.setType(ActionItem.ActionType.CONFIRM);
        actionButtonBuilder.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Each path tracks its own event number before sending: edit mode updates the
                // existing payment through executeCall, otherwise a new payment is created through
                // startCall.
                if (editMode) {
                    UiHelper.getInstanceOrDefault().trackEvent(2154);
                    callManager.executeCall(false, new UpdateBillPaymentRequest2(payment), false);
                } else {
                    UiHelper.getInstanceOrDefault().trackEvent(2162);
                    callManager.startCall(false, new BillPayCreateRequest(payment), false);
                }
            }
        };
        addActionButton(actionButtonBuilder.build());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            // Code 1 is the address screen launched from onCallStartedExtras. Only a result 500
            // with snackbar text is passed on, reusing that screen's intent, so this screen closes
            // as well. Other results for code 1 leave the user here and are not handed to super.
            case 1:

                if (resultCode == 500 && intent != null && intent.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, intent);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle data) {
        super.onCallStartedExtras(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
            case 3:
                switch (resultCode) {
                    case 200:
                        final Payment result = (Payment) data.getSerializable("com.dortevik.intent.extra.PAYMENT");

                        // A null payment, or one whose transfer has no remaining steps, means the
                        // call is complete. The screen then marks the shared locations config
                        // stale and finishes with result 500, carrying the call's text as snackbar
                        // text.
                        if (result == null || !result.transfer.hasSteps()) {
                            App.sharedInstance.appConfig.locations.stale = true;
                            final Intent intent = new Intent();
                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                            setResult(500, intent);
                            finish();
                        } else {
                            // The payee still needs an address before the payment can go through
                            final Intent intent = new Intent(this, MibeRaConfirmAddressActivity.class);
                            intent.putExtra("com.dortevik.extra.PAYMENT", result);
                            intent.putExtra("extra.EDIT_MODE", editMode);
                            // The call's text becomes the address screen's DATE extra, which that
                            // screen hands to its address dialog.
                            intent.putExtra("com.dortevik.extra.DATE", data.getString(Intent.EXTRA_TEXT));
                            // Request code 1 matches the branch in onActivityResult that forwards
                            // this screen's result.
                            startActivityForResult(intent, 1);
                        }
                        break;

                    case 201:
                        // The dialog flag is true only for request code 3.
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), (requestCode == 3));
                        break;
                }
                break;
        }

    }

}
