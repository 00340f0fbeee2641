/*
 * Filters a BatchAdapter's payment requests by a substring of their reference, ignoring case.
 * Android runs performFiltering on a worker thread and publishResults on the UI thread, which
 * replaces the adapter's items with the result and redraws.
 */
package app.batch.list;

import android.widget.Filter;

import payments.model.PaymentRequest;

import java.util.ArrayList;
import java.util.List;

public class BatchFilter extends Filter {
	public final List<PaymentRequest> items;
	public final BatchAdapter adapter;

	/**
	 * Scratch list that is reused and cleared on every pass.
	 */
	public final List<PaymentRequest> filteredItems = new ArrayList<>();

	public BatchFilter(BatchAdapter adapter, List<PaymentRequest> items) {
		super();
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	public FilterResults performFiltering(CharSequence charSequence) {
		FilterResults filterResults = new FilterResults();
		this.filteredItems.clear();
		// An empty query restores every item from the full list.
		if (charSequence.toString().isEmpty()) {
			this.filteredItems.addAll(this.items);
		} else {
			String query = charSequence.toString();
			for (final PaymentRequest tp : this.items) {
				// Both upper-cased and lower-cased forms are compared; for example, query "pay"
				// matches reference "Payroll".
				if (tp.reference.toUpperCase().contains(query.toUpperCase()) ||
						tp.reference.toLowerCase().contains(query.toLowerCase())) {
					filteredItems.add(tp);
				}
			}
		}
		// The adapter receives a copy of this list, so the next filtering pass leaves what it
		// shows untouched.
		filterResults.values = new ArrayList<>(filteredItems);
		filterResults.count = filteredItems.size();
		return filterResults;
	}

	@Override
	public void publishResults(CharSequence charSequence, FilterResults filterResults) {
		//noinspection unchecked
		adapter.items = (List<PaymentRequest>) filterResults.values;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
}
