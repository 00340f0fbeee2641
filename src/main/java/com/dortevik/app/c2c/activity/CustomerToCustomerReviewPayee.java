/*
 * Shows a saved customer-to-customer payee with its account details and every stored payment made
 * to it, and offers a delete action. populateDetails reads the payee from the launching intent,
 * filters the app-wide payment list by payee id and wires a delete button to showDeleteDialog. The
 * dialog's confirm button is handled by DeletePayeeClickListener, which receives this screen and
 * the dialog bundle. deletePayee sends the server request, and onCallStartedExtras closes the
 * screen with a result on success or shows the error on failure.
 */
package com.dortevik.app.c2c.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;

import app.c2c.ui.support.DeletePayeeClickListener;
import app.c2c.ui.support.EmptyDialogClickListener;
import app.bank.client.model.identity.AccountId;
import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;
import app.ui.util.UiHelper;
import app.requests.DeleteC2cPayeeRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen provides an approval screen to review the details about an available payee
 */
public class CustomerToCustomerReviewPayee extends DetailsActivity {

    /**
     * Builds and shows the dialog only for id 510; any other id returns null and shows nothing.
     * The message comes from the TITLE entry of args, and the same bundle is handed to the delete
     * listener, so the title and payee id put in by the delete button reach that listener.
     */
    public static Dialog showDeleteDialog(final CustomerToCustomerReviewPayee activity, int id, final Bundle args) {

        Dialog result = null;

        switch (id) {
        case 510:
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            String messageTitle = args.getString("android.intent.extra.TITLE");

            dialogBuilder.setMessage(messageTitle);
            dialogBuilder.setPositiveButton(ResourceResolver.instance.getTextValue
                    (R.string.alias_p2p_deletepayeebutton_txt), new DeletePayeeClickListener(activity, args));
            dialogBuilder.setNegativeButton(
                    ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt),
                    new EmptyDialogClickListener(activity));
            // Not cancelable, so back presses and outside touches do not close it; only one of its
            // two buttons does.
            dialogBuilder.setCancelable(false);

            result = dialogBuilder.create();
            result.show();
            break;
        }

        return result;
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_c2c_payee_details_title_txt);
    }

    @Override
    public void populateDetails() {
        // The payee is required under this key, as every later line dereferences it.
        final PayeeInfo payeeInfo = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");

        this.addHeader(payeeInfo.getName(), "");
        this.addDetailRow(
                ResourceResolver.instance.getTextValue(R.string.alias_c2c_create_payee_account_number_txt),
                payeeInfo.getAccountNumber());
        if (payeeInfo.getAccountType() != null) {
            this.addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_c2c_create_payee_account_type_txt),
                    payeeInfo.getAccountType().getName());
        }

        //Collect the payments made to this payee
        List<Payment> all = App.sharedInstance.appConfig.storage.payments.items;
        // Filtering keeps storage order: for a store holding payments to payees A, B, A, opening A
        // lists its two payments in that order.
        List<Payment> payments = new ArrayList<>();
        AccountId payeeId = payeeInfo.getId();
        for (Payment payment : all) {
            if (payeeId.equals(payment.getPayee().getId())) {
                payments.add(payment);
            }
        }

        //Add past payments to payee screen
        for (Payment payment : payments) {
            // Each row shows the source account's display name, the formatted payment date and the
            // parsed amount.
            addPaymentRow(UiHelper.getAccountDisplayName(payment.getAccount()).toString(),
                    DateFormatter.formatDate(payment.getDate()), MoneyParser.parseAmount(payment.getAmount()));
        }

        //Delete payee button
        ActionItem.ActionButtonBuilder deletePayeeButton = new ActionItem.ActionButtonBuilder();
        deletePayeeButton.setType(ActionItem.ActionType.DELETE);
        deletePayeeButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh bundle is built on every click, carrying the confirmation text and the
                // payee id under the PAYEE_TO_DELETE key.
                Bundle dialogArgs = new Bundle();
                dialogArgs.putString("android.intent.extra.TITLE", ResourceResolver.instance.getTextValue(
                        R.string.alias_p2p_usermsgtitledeletepayee_txt));
                dialogArgs.putParcelable("com.dortevik.extra.PAYEE_TO_DELETE", payeeInfo.getId());
                showDeleteDialog(CustomerToCustomerReviewPayee.this, 510,
                        dialogArgs);
            }
        };
        this.addActionItem(deletePayeeButton.build());
    }

    /**
     * Call server to Delete the Payee
     *
     * @param payeeToDelete the Payee id to delete
     */
    public static void deletePayee(CustomerToCustomerReviewPayee screen, AccountId payeeToDelete) {
        // Hands a DeleteC2cPayeeRequest for the given id to the screen's call manager and does
        // nothing else.
        screen.callManager.executeCall(false, new DeleteC2cPayeeRequest(payeeToDelete), false);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle resultArgs) {
        super.onCallStartedExtras(requestCode, resultCode, resultArgs);
        // Progress dialogs are dismissed for every callback, whatever the request code, before the
        // outcome is examined.
        this.dismissProgressDialogs();

        // Only request code 2 is handled. Status 200 returns the server text to the caller under
        // result code 3254 and closes the screen. Status 201 shows the text in an error dialog and
        // leaves the screen open. Other statuses are ignored.
        if (requestCode == 2) {
            switch (resultCode) {
            case 200:
                final Intent responseIntent = new Intent();
                responseIntent.putExtra("android.intent.extra.TEXT", resultArgs.getString("android.intent.extra.TEXT"));
                setResult(3254, responseIntent);
                finish();
                break;
            case 201:
                String errorMsg = resultArgs.getString("android.intent.extra.TEXT");
                showErrorDialog(errorMsg, true);
                break;
            }
        }
    }
}
