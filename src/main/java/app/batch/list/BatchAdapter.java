/*
 * Lists payment requests sorted case-insensitively by reference, with filtering and a fast-scroll
 * section index. The constructor sorts the given list in place. getFilter hands that full list to
 * a BatchFilter, which later swaps a filtered copy into items, so the filter keeps searching the
 * full set. Sections are either the 27 symbols '#' and A to Z (mode 1) or the eight in "#AEHLOVZ".
 */
package app.batch.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import payments.model.PaymentRequest;
import app.ui.util.UiHelper;

import java.util.Collections;
import java.util.List;

public class BatchAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	public final int sectionMode;
	public List<PaymentRequest> items;
	public BatchFilter filter;

	public BatchAdapter(List<PaymentRequest> tps, int sectionMode) {
		Collections.sort(tps, new BatchNameComparator(this));
		this.items = tps;
		this.sectionMode = sectionMode;
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getPositionForSection(int section) {
		String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String s2 = "#AEHLOVZ";
		// In mode 2 the section index points into "#AEHLOVZ" and is mapped to its place in the
		// full alphabet; for example, section 3 is 'H', which becomes 8.
		if (sectionMode == 2) {
			section = alphabet.indexOf(String.valueOf(s2.charAt(section)));
		}

		String letter;
		// Scans from the chosen letter back toward '#' and returns the first row whose reference
		// starts with that letter, as judged by UiHelper.isSubsequence. A letter with no rows
		// therefore lands on the nearest earlier letter that has one, or on 0 if nothing matches.
		// References must be non-empty, since charAt(0) is read.
		for (int i = section; i >= 0; --i) {
			for (int j = 0; j < getCount(); ++j) {
				// section 0 ('#') matches names starting with a digit
				if (i == 0) {
					for (int k = 0; k <= 9; ++k) {
						if (UiHelper.isSubsequence(String.valueOf(getPaymentRequest(j).reference.charAt(0)), String.valueOf(k))) {
							return j;
						}
					}
				} else {
					letter = String.valueOf(getPaymentRequest(j).reference.charAt(0));
					if (UiHelper.isSubsequence(letter, String.valueOf(alphabet.charAt(i)))) {
						return j;
					}
				}
			}
		}

		return 0;
	}

	@Override
	public int getSectionForPosition(int i) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String s2 = "#AEHLOVZ";
		if (sectionMode == 1) {
			String[] letters = new String[alphabet.length()];

			for (int i = 0; i < letters.length; ++i) {
				letters[i] = String.valueOf(alphabet.charAt(i));
			}

			return letters;
		} else {
			String[] letters = new String[s2.length()];

			for (int i = 0; i < letters.length; ++i) {
				letters[i] = String.valueOf(s2.charAt(i));
			}

			return letters;
		}
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new BatchFilter(this, this.items);
		}

		return filter;
	}

	public PaymentRequest getPaymentRequest(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BatchViewHolder holder;
		if (convertView != null) {
			holder = (BatchViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated without a parent; the holder is kept in the view's tag so recycled rows
			// skip the view lookups.
			convertView = inflater.inflate(R.layout.list_item_batch, null);
			convertView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));
			holder = new BatchViewHolder(convertView);
			convertView.setTag(holder);
		}

		PaymentRequest tp = items.get(position);
		holder.name.setText(tp.reference);
		holder.description.setText(tp.status);
		return convertView;
	}
}
