/*
 * Emits the row's payee on the holder's checkChanges when its amount is tapped; PayeeAdapter
 * forwards that to its own checkChanges.
 */
package app.batch.list;

import android.view.View;

import payments.model.PaymentItem;

public class PayeeClickListener implements View.OnClickListener {
	public final PayeeViewHolder holder;
	public final PaymentItem payee;

	@Override
	public void onClick(View view) {
		holder.checkChanges.onNext(payee);
	}

	public PayeeClickListener(PayeeViewHolder holder, PaymentItem payee) {
		this.holder = holder;
		this.payee = payee;
	}
}
