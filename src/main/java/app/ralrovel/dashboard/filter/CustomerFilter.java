/*
 * Filters a snapshot of contacts by a query: performFiltering, which the Filter base runs off the
 * UI thread, keeps each contact whose display name, email, phone or mobile contains the
 * lower-cased query, and publishResults hands the matched list to the adapter's replaceItems.
 */
package app.ralrovel.dashboard.filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ralrovel.dashboard.adapter.CustomersAdapter;
import e.f.f.j.payments.Contact;

/**
 * Searches the merchant's customers by name, email and phone (case-insensitive, contains) and
 * shows the matches in the customers list.
 */
public class CustomerFilter extends Filter {

    public final List<Contact> customers;
    public final CustomersAdapter adapter;

    public CustomerFilter(List<Contact> customers, CustomersAdapter adapter) {
        // Copied so later changes to the caller's list do not change what is searched.
        this.customers = new ArrayList<>(customers);
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        List<Contact> matches = new ArrayList<>();
        // A null or empty query keeps every contact; otherwise, for example, "ANN" becomes "ann"
        // and matches a display name "Joanne".
        String needle = query == null ? "" : query.toString().toLowerCase(Locale.US);
        for (Contact contact : customers) {
            if (needle.isEmpty() || contains(CustomersAdapter.displayName(contact), needle)
                    || contains(contact.email, needle) || contains(contact.phone, needle)
                    || contains(contact.mobile, needle)) {
                matches.add(contact);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    private static boolean contains(String text, String needle) {
        // A null field never matches; each field is lower-cased with the same locale as the query.
        return text != null && text.toLowerCase(Locale.US).contains(needle);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence query, FilterResults results) {
        adapter.replaceItems((List<Contact>) results.values);
    }
}
