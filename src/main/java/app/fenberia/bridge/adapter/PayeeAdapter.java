package app.fenberia.bridge.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import payments.model.Payee;

/**
 * Rows of the business (FenbeRia) payees, and of the batches wrapped as payees: the name (payee_name,
 * or the batch's name), the account number and the email of a payee (PaymentJsonParser keeps them in
 * requestEmail, phone and state), the description of a batch.
 */
public class PayeeAdapter extends HistoryListAdapter<Payee> {

    public PayeeAdapter(List<Payee> items) {
        super(items);
        itemType = ItemType.PAYEE;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payee payee) {
        PayeeViewHolder row = (PayeeViewHolder) holder;
        row.titleView.setText(payee.requestEmail);
        row.setAccountNumber(payee.phone);
        row.setSubtitle(payee.isNew ? payee.request.status : payee.state);
        row.setMenuEnabled(true);
    }
}
