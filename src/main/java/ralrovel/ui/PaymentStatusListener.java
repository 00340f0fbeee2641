/*
 * Handles a confirm dialog result, which must be a DialogResult: POSITIVE sends the payment
 * request for the stored review screen, and any other result does nothing.
 */
package ralrovel.ui;

import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;

import app.dialog.ConfirmDialog;

import rx.functions.Action1;

public class PaymentStatusListener implements Action1 {
    public final RalroVelReviewPayment payment;

    @Override
    public void call(Object response) {
        switch ((ConfirmDialog.DialogResult) response) {
            case POSITIVE:
                RalroVelReviewPayment.sendPaymentRequest(payment);
                break;
        }
    }

    public PaymentStatusListener(RalroVelReviewPayment _payment) {
        payment = _payment;
    }
}
