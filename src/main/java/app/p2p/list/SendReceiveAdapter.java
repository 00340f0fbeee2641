/*
 * Extends the transfer rows with a direction label, so each entry also shows whether it was sent
 * or received.
 */
package app.p2p.list;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.core.data.model.p2p.ParsedEntry;
import app.resources.ResourceResolver;
import app.history.holder.TransferViewHolder;

import java.util.List;

public class SendReceiveAdapter extends TransferAdapter {
    public SendReceiveAdapter(List<ParsedEntry> items) {
        super(items);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, ParsedEntry item) {
        // The base class fills title, amount, date and memo first. This class then only adds the
        // direction text resolved from the chosen string resource.
        super.bindItem(holder, item);
        TransferViewHolder historyHolder = (TransferViewHolder) holder;
        // Ordinal 0 marks a sent entry, 1 a received one
        int titleResource = 0;
        switch(item.direction.ordinal()) {
            case 0:
                titleResource = R.string.alias_full_p2p_transaction_type_dialog_send_txt;
                break;
            case 1:
                titleResource = R.string.alias_full_p2p_transaction_type_dialog_receive_txt;
                break;
        }
        historyHolder.setDirection(ResourceResolver.instance.getTextValue(titleResource));
    }

}
