package core.app.features.retailplus.payment.view.adapter;

import android.view.View;
import android.widget.TextView;

import app.calronex.spinner.SpinnerItemBase;
import payments.model.Payee;

/**
 * Spinner rows of the business (FenbeRia) payees: the payee's name (payee_name, which PaymentJsonParser keeps in requestEmail).
 */
public class PayeeAdapter extends SpinnerItemBase<Payee> {

    @Override
    public void bindView(Payee payee, View view) {
        ((TextView) view).setText(payee == null ? null : payee.requestEmail);
    }
}
