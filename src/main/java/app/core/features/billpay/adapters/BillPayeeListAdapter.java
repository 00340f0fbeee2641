package app.core.features.billpay.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import e.f.f.j.bills.Payee;

import java.util.List;

/**
 * The payees tab of the bill pay screen: one row per {@link Payee} (name, formatted account
 * number, payment method).
 */
public class BillPayeeListAdapter extends HistoryListAdapter {

    public BillPayeeListAdapter(List items) {
        super(items);
        this.itemType = ItemType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        Payee payee = (Payee) item;
        PayeeViewHolder vh = (PayeeViewHolder) holder;
        vh.titleText.setText(payee.getName());
        vh.setAccountNumber(payee.accountIdFormatted != null ? payee.accountIdFormatted : payee.accountNumber);
        vh.setTypeText(payee.paymentMethod);
    }
}
