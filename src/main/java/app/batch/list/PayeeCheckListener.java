/*
 * Copies a row checkbox's new state into payee.sent and emits the payee on the holder's
 * clickEvents, which PayeeAdapter forwards to its own clickEvents.
 */
package app.batch.list;

import android.widget.CompoundButton;

import payments.model.PaymentItem;

public class PayeeCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final PayeeViewHolder holder;
	public final PaymentItem payee;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		payee.sent = b;
		holder.clickEvents.onNext(payee);
	}

	public PayeeCheckListener(PayeeViewHolder holder, PaymentItem payee) {
		this.holder = holder;
		this.payee = payee;
	}
}
