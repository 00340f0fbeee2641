package app.fenberia.bridge.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import payments.model.Payee;

/**
 * Rows of the business (FenbeRia) payees, and of the batches wrapped as payees: the name, the
 * account number and the email of a payee.
 */
public class PayeeAdapter extends HistoryListAdapter<Payee> {

    public PayeeAdapter(List<Payee> items) {
        super(items);
        itemType = ItemType.PAYEE;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payee payee) {
        PayeeViewHolder row = (PayeeViewHolder) holder;
        row.titleView.setText(payee.name);
        row.setAccountNumber(payee.accountNumber);
        row.setSubtitle(payee.email);
        row.setMenuEnabled(true);
    }
}
