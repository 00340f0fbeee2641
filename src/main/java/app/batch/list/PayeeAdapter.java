/*
 * Shows payment items sorted by payee name, each with a type label, a formatted amount and a send
 * checkbox, and reports user actions through two PublishSubjects. Each bind gives the row holder
 * fresh subjects and attaches listeners that emit into them. Only then are the adapter's subjects
 * subscribed to them, so checkbox toggles arrive on clickEvents and amount taps on checkChanges.
 */
package app.batch.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import payments.model.PaymentItem;
import app.core.util.format.MoneyParser;
import rx.Observer;
import rx.subjects.PublishSubject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class PayeeAdapter extends BaseAdapter {
	public List<PaymentItem> payees;
	public final PublishSubject<PaymentItem> checkChanges = PublishSubject.create();
	public final PublishSubject<PaymentItem> clickEvents = PublishSubject.create();
	/**
	 * When true, zero-amount rows are not auto-selected and their checkbox stays enabled.
	 */
	public boolean locked;

	public PayeeAdapter(List<PaymentItem> items) {
		payees = items;
		Collections.sort(payees, new PayeeComparator(this));
	}

	@Override
	public Object getItem(int i) {
		return payees.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PayeeViewHolder holder;
		if (convertView != null) {
			holder = (PayeeViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.list_item_config_payee, null);
			convertView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));
			holder = new PayeeViewHolder(convertView);
			convertView.setTag(holder);
		}

		final PaymentItem payee = payees.get(position);
		boolean isLocked = locked;
		// new subjects on every bind; they are wired to the adapter only after the row is set up
		holder.checkChanges = PublishSubject.create();
		holder.clickEvents = PublishSubject.create();
		holder.enableCheckBox.setOnCheckedChangeListener(new PayeeCheckListener(holder, payee));
		holder.name.setText(payee.payeeName);
		TextView tv3 = holder.type;
		String bill_payt;
		if (payee.isCredit)
		{ bill_payt = ResourceResolver.instance.getTextValue(R.string.alias_global_creditlabel_txt); }
		else
		{ bill_payt = ResourceResolver.instance.getTextValue(R.string.alias_global_debitlabel_txt); }
		tv3.setText(bill_payt);
		holder.amount.setText(MoneyParser.format(payee.amount));
		holder.amount.setOnClickListener(new PayeeClickListener(holder, payee));
		// Runs after the new listener is set but before the holder subjects are subscribed, so
		// restoring the saved state updates payee.sent without emitting anything to the adapter.
		holder.enableCheckBox.setChecked(payee.sent);
		// A zero amount such as 0.00 forces the row selected while unlocked. An unsent payee is
		// marked sent and emitted once directly on clickEvents, and the checkbox is checked and
		// disabled so the user cannot clear it.
		if (payee.amount.compareTo(BigDecimal.ZERO) == 0 && !isLocked) {
			if (!payee.sent) {
				payee.sent = true;
				clickEvents.onNext(payee);
			}

			holder.enableCheckBox.setChecked(true);
			holder.enableCheckBox.setEnabled(false);
		} else {
			holder.enableCheckBox.setEnabled(true);
		}

		holder.checkChanges.subscribe((Observer) checkChanges);
		holder.clickEvents.subscribe((Observer) clickEvents);
		return convertView;
	}

	@Override
	public int getCount() {
		return payees.size();
	}
}
