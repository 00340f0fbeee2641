/*
 * List adapter for payees that sorts them by name once, at construction, and binds each row with
 * the payee name and a pay action label.
 */
package app.payments.payee2;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.history.HistoryListAdapter;
import app.resources.ResourceResolver;
import core.mobile.model.data.transfers.PayeeInfo;
import app.history.holder.PayeeViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PayeeHistoryAdapter extends HistoryListAdapter<PayeeInfo> {
    /**
     * Compares names ignoring case, so "alice" sorts before "Bob"; plain String order would put
     * "Bob" first because uppercase letters have lower codes.
     */
    public static final Comparator<PayeeInfo> PAYEE_NAME_COMPARATOR =
        (payee1, payee2) ->
            String.CASE_INSENSITIVE_ORDER.compare(payee1.getName(), payee2.getName());

    public PayeeHistoryAdapter(List items) {
        super(items);

        mItemType = ItemType.PAYEE;

        Collections.sort(mItems, PAYEE_NAME_COMPARATOR);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, PayeeInfo item) {
        PayeeInfo listItem = item;
        PayeeViewHolder viewHolder = (PayeeViewHolder) holder;

        viewHolder.titleView.setText(listItem.getName());

        // Every payee row shows its action, with the pay label as its detail text.
        viewHolder.setActionVisible(true);
        viewHolder.setDetail(
            ResourceResolver.instance.getTextValue(
                R.string.alias_history_item_action_pay_txt
            )
        );
    }
}
