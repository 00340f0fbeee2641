/*
 * Binds BillPayment items into TransferViewHolder rows: payee name, formatted amount, send and
 * delivery dates, memo and recurrence. Each date gets a pending or history label depending on
 * payment.pending, and is set to null when absent. Recurrence text appears only for recurring
 * payments that have a schedule. Details are always made visible.
 */
package app.payhistory.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import e.f.f.j.bills.BillPayment;
import app.resources.ResourceResolver;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.List;

public class TransferHistoryAdapter extends HistoryListAdapter<BillPayment> {
    /**
     * Constructor
     *
     * @param historyItemList the history items
     */
    public TransferHistoryAdapter(List historyItemList) {
        super(historyItemList);

        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder historyItemViewHolder, BillPayment historyItem) {
        BillPayment payment = historyItem;
        TransferViewHolder holder = (TransferViewHolder)historyItemViewHolder;
        if (payment.recurring) {
            holder.setRecurringVisible(true);
        } else {
            holder.setRecurringVisible(false);
        }

        String payeeNameText = payment.getPayeeDisplayName();

        holder.nameText.setText(payeeNameText);

        holder.setAmount(MoneyParser.format(payment.amount));

        // Each field is set on every bind, with null for a missing date, because RecyclerView
        // reuses holders across items.
        if (payment.sendDate != null) {
            StringBuilder sendDate;
            // For a pending payment with send date D, the text is the pending sent-date label, a
            // space, then DateFormatter's output for D. A completed payment uses the history label
            // instead.
            if (payment.pending) {
                sendDate = new StringBuilder().append(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_pending_sentdate_label_txt)).append(" ");
            } else {
                sendDate = new StringBuilder().append(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_history_sentdate_label_txt)).append(" ");
            }

            holder.setSentDate(sendDate.append(DateFormatter.format(payment.sendDate)).toString());
        } else {
            holder.setSentDate(null);
        }

        if (payment.estimatedDeliveryDate != null) {
            StringBuilder deliveryDate;
            if (payment.pending) {
                deliveryDate = new StringBuilder().append(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_pending_deliverydate_label_txt)).append(" ");
            } else {
                deliveryDate = new StringBuilder().append(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_history_deliverydate_label_txt)).append(" ");
            }

            holder.setDeliveryDate(deliveryDate.append(DateFormatter.format(payment.estimatedDeliveryDate)).toString());
        } else {
            holder.setDeliveryDate(null);
        }

        holder.setMemo(payment.getMemo());

        // Recurrence text needs both the recurring flag and a schedule. The schedule's frequency
        // is read without a null check, so it must be set whenever schedule is.
        if (payment.recurring) {
            holder.setRecurringVisible(true);
            if (payment.schedule != null) {
                holder.setRecurrenceText(ResourceResolver.instance.getTextValue(R.string.alias_history_item_label_recurrence_txt) + " " + payment.schedule.frequency.label);
            } else {
                holder.setRecurrenceText(null);
            }
        } else {
            holder.setRecurringVisible(false);
            holder.setRecurrenceText(null);
        }

        holder.setDetailsVisible(true);
    }
}
