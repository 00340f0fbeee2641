package core.app.features.retailplus.payment.view.adapter;

import android.view.View;
import android.widget.TextView;

import app.calronex.spinner.SpinnerItemBase;
import payments.model.PaymentMethod;

/**
 * Spinner rows of the payment methods (ACH, wire, ...): the method's name.
 */
public class PaymentMethodAdapter extends SpinnerItemBase<PaymentMethod> {

    @Override
    public void bindView(PaymentMethod method, View view) {
        ((TextView) view).setText(method == null ? null : method.getName());
    }
}
