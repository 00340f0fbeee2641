package app.ralrovel.dashboard.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import e.f.f.j.payments.Contact;

/**
 * The merchant's customers: a row per customer with the name, email and phone.
 * {@link app.ralrovel.dashboard.filter.CustomerFilter} narrows it to a search; {@link #backupItems}
 * keeps the list from before the search, {@link #allItems} the full list.
 */
public class CustomersAdapter extends HistoryListAdapter<Contact> {

    public List<Contact> allItems = new ArrayList<>();
    public List<Contact> backupItems = new ArrayList<>();
    public boolean filtering;

    public CustomersAdapter(List<Contact> items) {
        super(items);
        itemType = ItemType.PAYEE;
        allItems = new ArrayList<>(items);
    }

    /** Shows these customers; outside a search they also become the full list. */
    public void replaceItems(List<Contact> contacts) {
        List<Contact> copy = contacts == null ? new ArrayList<Contact>() : new ArrayList<>(contacts);
        if (!filtering) {
            allItems = new ArrayList<>(copy);
        }
        setItems(copy);
        notifyDataSetChanged();
    }

    public static String displayName(Contact contact) {
        String first = contact.firstName == null ? "" : contact.firstName;
        String last = contact.lastName == null ? "" : contact.lastName;
        return (first + " " + last).trim();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Contact contact) {
        PayeeViewHolder row = (PayeeViewHolder) holder;
        row.titleView.setText(displayName(contact));
        row.setSubtitle(contact.email);
        row.setDetail(contact.phone != null ? contact.phone : contact.mobile);
    }
}
