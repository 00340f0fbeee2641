package app.billpay.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import e.f.f.j.bills.Payee;

import java.util.List;

/**
 * Adapter to set up the list of payees in the custom list view.
 */
public class PayeeListAdapter extends HistoryListAdapter {

    /**
     * Constructor
     *
     * @param items The list of items to bind.
     */
    public PayeeListAdapter(List items) {
        // Set after super() so this adapter reports payee rows; bindView below relies on the
        // holders being PayeeViewHolder.
        super(items);
        itemType = ItemType.PAYEE;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Object item) {
        // Grab the payee from the list of items.
        Payee payee = (Payee) item;
        // Both casts assume payee rows only: a non-Payee item or another holder type throws
        // ClassCastException.
        PayeeViewHolder payeeHolder = (PayeeViewHolder) holder;

        // Set the payee's name and account number on the item.
        String payeeName = payee.getName();
        payeeHolder.nameText.setText(payeeName);
        payeeHolder.setAccountNumber(payee.accountNumber);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows are inserted or removed and never
        // identifies a payee.
        return position;
    }
}
