/*
 * Review screen for a tax payment, built on PaymentReviewBase, that can delete the payment after
 * confirmation. onPaymentAction adds a delete action item only when the bill's allowed actions
 * include DELETE. onAfterCreate creates the confirm dialog, and its first result starts
 * DeleteTaxPaymentRequest using the dialog's payload. onCallStartedExtras handles handle 2: result
 * 200 finishes with RESULT_OK, and any other result shows an error.
 */
package com.dortevik.app.fenberia.tax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.model.bill.Bill;
import app.model.bill.IdentifiedBill;
import app.bank.client.model.identity.AccountId;
import app.ui.util.UiHelper;
import app.requests.DeleteTaxPaymentRequest;
import app.resources.ResourceResolver;
import app.fenberia.tax.review.PaymentReviewBase;
import app.fenberia.tax.review.TaxPaymentReviewClickListener;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;

/**
 * Shows the review of a Small Business Tax payment.
 */
public class TaxPaymentReviewActivity extends PaymentReviewBase {

    public ConfirmDialog deleteDialog;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_screen_title_review_tax_payment_txt);
    }

    @Override
    public void onPaymentAction(final Bill payment) {
        // The cast requires every bill passed here to be an IdentifiedBill.
        final IdentifiedBill idPayment = (IdentifiedBill) payment;

        if (idPayment.getActions().contains(IdentifiedBill.BillAction.DELETE)) {
            final ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
            builder.setType(ActionItem.ActionType.DELETE);
            builder.clickListener = new TaxPaymentReviewClickListener(this, idPayment);
            addActionItem(builder.build());
        }
    }

    public static Intent createIntent(IdentifiedBill payment) {
        // Uses the application context, so the Intent can be built without an Activity.
        final Context context = App.sharedInstance.getApplicationContext();

        return new Intent(context, TaxPaymentReviewActivity.class).
                putExtra("com.dortevik.intent.extra.payment", payment);
    }

    @Override
    public void onCallStartedExtras(final int handle, final int result, final Bundle resultData) {
        super.onCallStartedExtras(handle, result, resultData);
        switch (handle) {
            case 2:
                if (result == 200) {
                    // On success every value in resultData is copied into the result Intent before
                    // the screen closes.
                    setResult(RESULT_OK, new Intent().putExtras(resultData));
                    finish();
                } else {
                    showErrorDialog(resultData.getString("android.intent.extra.TEXT"), true);
                }
                break;
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        deleteDialog = ConfirmDialog.newInstance(
                getSupportFragmentManager(),
                "confirm_delete_dialog",
                UiHelper.createCancelPaymentDialog());
        deleteDialog.results(this).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // Only the first DialogResult constant, ordinal 0, triggers the delete. The
                // payload must be an AccountId.
                if (((ConfirmDialog.DialogResult) o).ordinal() == 0) {
                    final AccountId paymentId = (AccountId) deleteDialog.getPayload();
                    callManager.startCall(false, new DeleteTaxPaymentRequest(paymentId), false);
                }
            }
        });
    }
}
