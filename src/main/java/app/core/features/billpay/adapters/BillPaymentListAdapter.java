package app.core.features.billpay.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.history.listener.PopupMenuCallback;
import e.f.f.j.bills.BillPayment;

import java.util.List;

/**
 * The history tab of the bill pay screen: one row per {@link BillPayment} (payee, amount, send
 * date, status, memo). {@link #contextMenuListener} fills the row's popup menu.
 */
public class BillPaymentListAdapter extends HistoryListAdapter {

    /** Fills the popup menu of a row; the fragment sets it after construction. */
    public PopupMenuCallback contextMenuListener;

    public BillPaymentListAdapter(List items) {
        super(items);
        this.itemType = ItemType.TRANSFER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (popupMenuCallback == null) popupMenuCallback = contextMenuListener;
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        BillPayment payment = (BillPayment) item;
        TransferViewHolder vh = (TransferViewHolder) holder;
        String payee = payment.payeeNickname != null && !payment.payeeNickname.isEmpty()
                ? payment.payeeNickname : payment.payee;
        vh.titleText.setText(payee);
        vh.setStatus(payment.status);
        vh.setDate(DateFormatter.format(payment.sendDate != null ? payment.sendDate : payment.date));
        vh.setAmount(MoneyParser.format(payment.amount));
        vh.setAmountVisible(true);
        vh.setMemo(payment.memo != null ? payment.memo : "");
    }
}
