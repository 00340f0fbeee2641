/*
 * Searches a snapshot of merchants for MerchantAdapter: performFiltering keeps each merchant whose
 * name or summary city contains the lowercased query, and publishResults passes the matches to
 * adapter.updateItems. Android's Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread.
 */
package core.app.ui.moxpay.filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.app.ui.moxpay.list.MerchantAdapter;
import e.f.f.j.payments.Statement;

/**
 * Searches the merchants by name and city (case-insensitive, contains) and shows the matches.
 */
public class MerchantFilter extends Filter {

    public final MerchantAdapter adapter;
    public final List<Statement> merchants;

    public MerchantFilter(MerchantAdapter adapter, List<Statement> merchants) {
        this.adapter = adapter;
        // A copy, so later changes to the caller's list do not affect the search.
        this.merchants = new ArrayList<>(merchants);
    }

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        // A null or empty query gives an empty needle, which matches every merchant.
        String needle = query == null ? "" : query.toString().toLowerCase(Locale.US);
        List<Statement> matches = new ArrayList<>();
        for (Statement merchant : merchants) {
            if (needle.isEmpty() || contains(merchant.name, needle)
                    || (merchant.summary != null && contains(merchant.summary.city, needle))) {
                matches.add(merchant);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    private static boolean contains(String text, String needle) {
        // Null text never matches; both sides use the US locale, so "CAFE" matches the query
        // "caf".
        return text != null && text.toLowerCase(Locale.US).contains(needle);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence query, FilterResults results) {
        adapter.updateItems((List<Statement>) results.values);
    }
}
