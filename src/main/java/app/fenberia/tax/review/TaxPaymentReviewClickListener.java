package app.fenberia.tax.review;

import android.app.Activity;
import android.view.View;

import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;

import app.model.bill.IdentifiedBill;

/**
 * The delete button of a scheduled tax payment: asks for confirmation with the review screen's
 * delete dialog, which carries the payment's id; the screen deletes it on the positive answer.
 */
public class TaxPaymentReviewClickListener implements View.OnClickListener {

    public final Activity activity;
    public final IdentifiedBill payment;

    public TaxPaymentReviewClickListener(Activity activity, IdentifiedBill payment) {
        this.activity = activity;
        this.payment = payment;
    }

    @Override
    public void onClick(View view) {
        TaxPaymentReviewActivity screen = (TaxPaymentReviewActivity) activity;
        screen.deleteDialog.setPayload(payment.getId());
        screen.deleteDialog.show(screen.getSupportFragmentManager());
    }
}
