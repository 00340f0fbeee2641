/*
 * Confirmation step for a new customer-to-customer payment. createIntent packs the payment into an
 * intent, and populateDetails unpacks it into the payment field, then lays out its rows and a
 * confirm button. That button sends a one-time transfer for the same field. onCallStartedExtras
 * closes the screen with the server's extras on success or shows an error.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;
import app.ui.util.UiHelper;
import app.requests.OneTimeTransferRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

/**
 * Lets the user review the details of a new payment before confirming it
 */
public class CustomerToCustomerSubmitPayment extends DetailsActivity {

    /**
     * A reference to the payment for this screen
     */
    public Payment payment;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_c2c_screen_title_submit_txt);
    }

    @Override
    public void populateDetails() {
        ResourceResolver resolver = ResourceResolver.instance;
        // Must match the key createIntent writes. This screen uses the intent.extra form, not the
        // extra.PAYMENT key read by the review-payment screen.
        payment = getIntent().getParcelableExtra("com.dortevik.intent.extra.PAYMENT");
        final PayeeInfo payeeInfo = payment.getPayee();

        this.addAmountRow(resolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
                payment.getAmount());
        this.addDetailRow(resolver.getTextValue(R.string.alias_c2c_from_account_display_txt),
                UiHelper.formatAccountLabel(payment.getAccount()));
        // The payee itself must be present, as getName is called on it directly; only the row
        // depends on a non-null name.
        if (payeeInfo.getName() != null) {
            this.addDetailRow(resolver.getTextValue(R.string.alias_c2c_label_payee_txt), payeeInfo.getName() + " " +
                    payeeInfo.getAccountNumber());
        }
        // Unlike the payee row, the note row is always added, even when the note is null or empty.
        this.addDetailRow(resolver.getTextValue(R.string.alias_c2c_optional_note_display_txt), payment.getNote());

        //Add an action item for the action button
        ActionItem.ActionButtonBuilder createTransferButton = new ActionItem.ActionButtonBuilder();
        createTransferButton.setType(ActionItem.ActionType.CONFIRM);

        createTransferButton.listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UiHelper.getLogSink().logEvent(1854);
                UiHelper.getLogSink().logEvent(1855);
                // Sends the payment held in the field, the one read in populateDetails, after
                // logging events 1854 and 1855.
                callManager.executeCall(false, new OneTimeTransferRequest(payment), false);
            }
        };

        addActionItem(createTransferButton.build());
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle resultArgs) {
        super.onCallStartedExtras(requestCode, resultCode, resultArgs);

        // Only request code 3 is handled. Status 200 copies all result extras into the returned
        // intent with result code 1 and finishes. Status 201 shows the server text in an error
        // dialog and keeps the screen open. Other statuses are ignored.
        if (requestCode == 3) {
            switch (resultCode) {
            case 200:
                final Intent responseIntent = new Intent();
                responseIntent.putExtras(resultArgs);
                setResult(1, responseIntent);
                finish();
                break;
            case 201:
                String errorMsg = resultArgs.getString("android.intent.extra.TEXT");

                showErrorDialog(errorMsg, true);
                break;
            }
        }
    }

    /**
     * Creates the intent to navigate to this activity
     */
    public static Intent createIntent(Payment payment) {

        // Built on the application context with the payment under the key populateDetails reads;
        // starting the intent is left to the caller.
        final Intent sendTransferIntent = new Intent(App.sharedInstance.getApplicationContext(),
                CustomerToCustomerSubmitPayment.class);
        sendTransferIntent.putExtra("com.dortevik.intent.extra.PAYMENT", payment);
        return sendTransferIntent;
    }
}
