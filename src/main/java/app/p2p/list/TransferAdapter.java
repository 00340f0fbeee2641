/*
 * Binds parsed transfer entries into history rows, filling the title, formatted amount, formatted
 * date and memo.
 */
package app.p2p.list;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.p2p.ParsedEntry;
import app.core.data.model.p2p.Payee;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;

import java.util.List;

public class TransferAdapter extends HistoryListAdapter<ParsedEntry> {

    public TransferAdapter(List<ParsedEntry> items) {
        super(items);
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, ParsedEntry item) {
        final TransferViewHolder historyHolder = (TransferViewHolder) holder;
        Payee payee = item.payee;

        // Entries without a linked payee fall back to fallbackName, so the title is never read
        // from a null payee.
        String titleString = payee == null ? item.fallbackName : payee.name;
        historyHolder.titleView.setText(titleString);

        historyHolder.setAmountText(MoneyParser.format(item.amount));
        historyHolder.setDate(DateFormatter.format(item.date));
        historyHolder.setMemo((CharSequence) item.memo);
        historyHolder.setClickable(true);
    }

}
