/*
 * Adapts P2pPayment records for the history list under the TRANSFER item type. bind fills a
 * TransferViewHolder with a composed title, a formatted amount, an optional date, the description,
 * the memo and a visible action.
 */
package app.transfer.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.data.p2p.P2pPayment;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.ui.util.UiHelper;

import java.util.List;

public class TransferAdapter extends HistoryListAdapter<P2pPayment> {

    public TransferAdapter(final List list) {

        super(list);
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final P2pPayment model) {

        P2pPayment payment = model;
        TransferViewHolder h = (TransferViewHolder) holder;
        // A null payee or account name prints as the text null through %s; the locale comes from
        // UiHelper.
        String title = String.format(UiHelper.getLocale(), "Pay %s from %s", payment.toPayee, payment.fromAccountName);
        h.titleView.setText(title);
        h.setAmount(MoneyParser.format(payment.amount));
        // A missing date passes null to the holder instead of reaching the formatter.
        String localDate = payment.date != null ? DateFormatter.format(payment.date) : null;
        h.setDateText(localDate);
        h.setDescription((CharSequence) payment.description);
        h.setMemo(payment.memo);
        h.setActionVisible(true);
    }
}
