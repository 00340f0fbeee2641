/*
 * Binds Payee entries to rows with a title, detail, status and an optional activate action.
 */
package app.transfers.list;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import core.banking.data.model.transfers.Payee;
import app.resources.ResourceResolver;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;

import java.util.List;

public class PayeeAdapter extends HistoryListAdapter {

    public PayeeAdapter(List items) {
        super(items);
        this.itemType = ItemType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        Payee payee = (Payee) item;
        PayeeViewHolder vh = (PayeeViewHolder) holder;
        String title;
        // Without an alias, the title is the not-available text, a dash and the status. With an
        // alias, it is the alias, a dash and the account number.
        if (payee.alias == null || payee.alias.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(ResourceResolver.instance.getTextValue(
                    R.string.alias_io_form_not_available_text_txt)).append(" - ").append(payee.status);
            title = sb.toString();
        }
        else {
            title = payee.alias + " - " + payee.accountNumber;
        }
        vh.title.setText(title);
        vh.setDetail(payee.detail);
        vh.setStatus(payee.status);
        String action = null;
        // The action is offered only for activatable payees whose status is not "active" in any
        // letter case. The status must be non-null here, or this check throws.
        if (payee.activatable && !payee.status.equalsIgnoreCase("active")) {
            action = ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_activate_txt);
        }
        // A null action gives empty text and a hidden action, which resets recycled rows.
        vh.setActionText(action);
        vh.setActionVisible(action != null);
    }
}
