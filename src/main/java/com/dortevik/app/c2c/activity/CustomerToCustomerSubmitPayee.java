/*
 * Confirmation step for adding a new payee: shows the payee from the launching intent and, on
 * confirm, sends an add-payee request. onCallStartedExtras turns the response into the activity
 * result, so the caller learns whether the payee was created.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import core.mobile.model.data.transfers.PayeeInfo;
import app.ui.util.UiHelper;
import app.requests.AddC2cPayeeRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

/**
 * Lets the user review the details of a new payee before confirming it
 */
public class CustomerToCustomerSubmitPayee extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_c2c_payee_confirm_title_txt);
    }

    @Override
    public void populateDetails() {
        ResourceResolver resolver = ResourceResolver.instance;
        final PayeeInfo payeeInfo = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");

        // The payee extra is required, since the header and rows dereference it directly.
        this.addHeader(payeeInfo.getName(), "");
        this.addDetailRow(resolver.getTextValue(R.string.alias_c2c_create_payee_account_number_txt),
                payeeInfo.getAccountNumber());
        if (payeeInfo.getAccountType() != null) {
            this.addDetailRow(resolver.getTextValue(R.string.alias_c2c_create_payee_account_type_txt),
                    payeeInfo.getAccountType().getName());
        }

        //Add an action item for the action button
        ActionItem.ActionButtonBuilder confirmPayeeButton = new ActionItem.ActionButtonBuilder();
        confirmPayeeButton.setType(ActionItem.ActionType.CONFIRM);

        confirmPayeeButton.listener = new View.OnClickListener() {

            public void onClick(View view) {
                // Logs event 1854, then sends the request built from the same payee shown on
                // screen.
                UiHelper.getLogSink().logEvent(1854);
                callManager.executeCall(false, new AddC2cPayeeRequest(payeeInfo), false);
            }
        };

        addActionItem(confirmPayeeButton.build());
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle resultArgs) {
        super.onCallStartedExtras(requestCode, resultCode, resultArgs);

        // Only request code 1 is handled. On 200, every result extra is copied into the returned
        // intent with result code 1, and the screen closes. On 201, result code 2 is set first,
        // but the screen stays open behind the error dialog, so the caller receives 2 only if the
        // user then leaves without a later success. Other statuses change nothing.
        if (requestCode == 1) {
            switch (resultCode) {
            case 200:
                final Intent responseIntent = new Intent();
                responseIntent.putExtras(resultArgs);
                setResult(1, responseIntent);
                finish();
                break;
            case 201:
                setResult(2);
                String errorMsg = resultArgs.getString("android.intent.extra.TEXT");

                showErrorDialog(errorMsg, false);
                break;
            }
        }
    }
}
