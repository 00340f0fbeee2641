package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.model.bill.Bill;
import app.requests.TaxPaymentInitiateRequest;
import app.resources.ResourceResolver;
import app.fenberia.tax.review.PaymentReviewBase;
import app.main.ui.template.model.ActionItem;

/**
 * Review screen for a tax payment. Confirming submits the bill, and a 200 reply closes the screen
 * and passes the result text back to the caller.
 */
public final class TaxPaymentSubmitActivity extends PaymentReviewBase<Bill> {

    //region Getters

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_screen_title_submit_tax_payment_txt);
    }

    @Override
    public void bindPayment(final Bill paymentObject) {

        // The confirm button is built per bind so that its click submits this exact bill object.
        final ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();

        builder.setType(ActionItem.ActionType.CONFIRM);
        builder.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaxPaymentSubmitActivity.submitPayment(TaxPaymentSubmitActivity.this, paymentObject);
            }
        };

        this.showConfirmation(builder.build());
    }

    //endregion

    //region Lifecycle Methods

    @Override
    public void onCallStartedExtras(int param0, int param1, Bundle param2) {

        super.onCallStartedExtras(param0, param1, param2);

        switch (param0) {
            case 1:
                if (param1 == 200) {

                    // A completed payment changes account state, so the session is flagged for
                    // refresh before the caller resumes.
                    App.sharedInstance.appConfig.sessions.stale = true;

                    Intent intent = new Intent();

                    // Pass the result text back to the caller.
                    intent.putExtra("com.dortevik.extra.RESULT_TEXT", param2.getString("android.intent.extra.TEXT"));

                    // The caller reads the text from the RESULT_TEXT extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // Any status other than 200 keeps the screen open and shows the message from
                    // the reply.
                    showErrorDialog(param2.getString("android.intent.extra.TEXT"), true);
                }
                return;
            default:
                return;
        }
    }

    //endregion

    //region Factory Methods

    /**
     * Constructs and intent to be sent when starting activity.
     * @param paymentObject: {@link Bill} Payment object to submit.
     * @return  Intent Properly configured intent.
     */
    public static Intent createIntent(Bill paymentObject) {
        // The bill travels as an extra under this key, so whatever reads it must use the same key.
        return new Intent(App.sharedInstance.getApplicationContext(), TaxPaymentSubmitActivity.class)
                .putExtra("com.dortevik.intent.extra.payment", paymentObject);
    }

    //endregion

    //region API Methods

    /**
     * Creates a api request call to submit a tax payment.
     * @param paymentObject
     */
    public static void submitPayment(TaxPaymentSubmitActivity taxPaymentSubmitActivity, Bill paymentObject) {
        taxPaymentSubmitActivity.callManager.executeCall(false, new TaxPaymentInitiateRequest(paymentObject), false);
    }

    //endregion
}
