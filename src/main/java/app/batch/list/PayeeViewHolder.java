/*
 * Caches one payee row's views and per-bind event subjects. The three text views are tinted once
 * when the row is inflated, while the checkbox keeps its layout styling.
 */
package app.batch.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import payments.model.PaymentItem;
import rx.subjects.PublishSubject;

public class PayeeViewHolder {
	public final TextView name;
	public final TextView type;
	public final TextView amount;
	public final CheckBox enableCheckBox;
	/**
	 * Null until PayeeAdapter.getView first binds the row, then replaced on every bind; listeners
	 * read these fields when they fire, so they reach the current subjects.
	 */
	public PublishSubject<PaymentItem> checkChanges;
	public PublishSubject<PaymentItem> clickEvents;

	public PayeeViewHolder(View row) {
		name = (TextView) row.findViewById(R.id.name);
		name.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_transferssubmittedatcolor_txt));
		type = (TextView) row.findViewById(R.id.type);
		type.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_transferssubmittedatcolor_txt));
		amount = (TextView) row.findViewById(R.id.amount);
		amount.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_alerts_uservalue_text_color_txt));
		enableCheckBox = (CheckBox) row.findViewById(R.id.enable);
	}
}
