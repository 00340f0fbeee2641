/*
 * Binds payment history rows. Each Payment is wrapped as TransferInfo, and the row title, status,
 * formatted date and formatted amount are all read from that wrapper.
 */
package app.payments.payee2;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.history.HistoryListAdapter;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.banking.data.model.history.TransferInfo;
import core.mobile.model.data.transfers.Payment;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.holder.TransferViewHolder;

import java.util.List;

/**
 * Adapter for c2c payment rows: bindItem reads each Payment through TransferInfo and casts holders to
 * TransferViewHolder, so other types throw ClassCastException.
 */
public class TransferAdapter extends HistoryListAdapter<Payment> {

    public TransferAdapter(List items) {
        super(items);

        mItemType = ItemType.TRANSFER;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Payment item) {
        TransferInfo listItem = TransferInfo.of(item);
        TransferViewHolder viewHolder = (TransferViewHolder) holder;

        String from =
            ResourceResolver.instance.getTextValue(
                R.string.alias_scheduletransfer_fromaccountdisplay_txt
            );
        String to =
            ResourceResolver.instance.getTextValue(
                R.string.alias_scheduletransfer_toaccountdisplay_txt
            );

        // The title reads "<from label> <masked source account> <to label> <destination display
        // name>", with single spaces between parts. Only the source account number is masked; the
        // destination appears by its display name.
        String desc = DialogHelper.builderOf(from, " ")
            .append(UiHelper.maskAccountNumber(listItem.getFromAccountNumber()))
            .append(" ").append(to).append(" ")
            .append(listItem.getToAccount().getDisplayName())
            .toString();

        viewHolder.titleView.setText(desc);
        viewHolder.setStatus(listItem.getStatus());
        viewHolder.setDate(DateFormatter.formatDate(listItem.getDate()));
        viewHolder.setDetail(MoneyParser.formatAmount(listItem.getAmount()));
        // The action is shown on every transfer row.
        viewHolder.setActionVisible(true);
    }
}
