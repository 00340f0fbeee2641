/*
 * Binds bill-pay Payee items into PayeeViewHolder rows. Each row shows the name, the formatted
 * account id and payment method after localized labels, and a visible pay action.
 */
package app.payhistory.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import e.f.f.j.bills.Payee;
import app.resources.ResourceResolver;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;

import java.util.List;

public class PayeeHistoryAdapter extends HistoryListAdapter<Payee> {
    /**
     * Constructor
     *
     * @param historyItemList the history items
     */
    public PayeeHistoryAdapter(List historyItemList) {
        super(historyItemList);

        itemType = ItemType.PAYEE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Payee historyItem) {
        Payee payee = historyItem;
        // The cast requires every holder passed for this adapter to be a PayeeViewHolder.
        PayeeViewHolder holder = (PayeeViewHolder)viewHolder;
        holder.nameText.setText(payee.getName());

        // Label and value are joined by one space, so label "L" and value "V" give "L V". A null
        // value is appended as the text "null".
        holder.setAccountNumber(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payee_history_accountnumber_label_txt) + " " + payee.accountIdFormatted);

        holder.setTypeLabel(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payee_history_type_label_txt) + " " + payee.paymentMethod);

        holder.setActionVisible(true);
        holder.setActionText(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_pay_txt));
    }
}
