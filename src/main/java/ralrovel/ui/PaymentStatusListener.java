package ralrovel.ui;

import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;

import app.view.dialog.ConfirmDialog;

import j.o.b_2;

public class PaymentStatusListener implements b_2 {
    public final RalroVelReviewPayment payment;

    @Override
    public void a(Object response) {
        // Only OK sends the payment; any other dialog result does nothing.
        switch ((ConfirmDialog.DialogResult) response) {
            case OK:
                RalroVelReviewPayment.sendPaymentRequest(payment);
                break;
        }
    }

    public PaymentStatusListener(RalroVelReviewPayment _payment) {
        payment = _payment;
    }
}
