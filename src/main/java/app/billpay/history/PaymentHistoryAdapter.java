/*
 * Binds bill payments into history rows that reuse the transfer row holder. For each payment, bind
 * sets the status, payee name and formatted amount. It then uses the app profile's delivery model
 * and the payment's pending flag to choose which of the sent and delivery dates goes on the
 * primary line, and puts the other date, with a matching label, on the secondary line.
 */
package app.billpay.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.api.model.billpay.BillPayment;
import app.resources.ResourceResolver;
import app.core.util.format.MoneyParser;
import app.core.util.format.DateFormatter;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;

import java.util.List;

/**
 * Adapter for bill pay history payments
 */

public class PaymentHistoryAdapter extends HistoryListAdapter<BillPayment> {

    public PaymentHistoryAdapter(List items) {
        super(items);

        mItemType = HistoryListAdapter.ItemType.TRANSFER;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, BillPayment item) {

        // Get holder and item
        BillPayment billPayment = item;
        // The cast requires that rows of this adapter use the transfer holder, matching the
        // transfer item type set in the constructor.
        TransferViewHolder viewHolder = (TransferViewHolder) holder;

        // Populate holder
        viewHolder.setStatus(billPayment.status);

        String title = billPayment.getPayeeName();
        viewHolder.titleText.setText(title);

        String sentDate = DateFormatter.format(billPayment.sendDate);
        String deliverDate = DateFormatter.format(billPayment.deliveryDate);
        String detailText;

        // Four label pairs come out of this. Under the deliver-by model the delivery date leads
        // and the sent date follows, otherwise the reverse, and the pending flag picks the pending
        // labels over the history labels. For example, a pending payment under deliver-by shows
        // the pending delivery-date label plus the delivery date first.
        if (App.sharedInstance.appConfig.profile.value.deliveryInfo.deliverByDateModel) {
            if (billPayment.pending) {
                viewHolder.setPrimaryText(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_deliver_by_pending_deliverydate_label_txt) + " " + deliverDate);
                detailText = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_deliver_by_pending_sentdate_label_txt) + " " + sentDate;
            } else {
                viewHolder.setPrimaryText(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_deliver_by_history_deliverydate_label_txt) + " " + deliverDate);
                detailText = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_deliver_by_history_sentdate_label_txt) + " " + sentDate;
            }
        } else {
            if (billPayment.pending) {
                viewHolder.setPrimaryText(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_send_by_pending_sentdate_label_txt) + " " + sentDate);
                detailText = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_send_by_pending_deliverydate_label_txt) + " " + deliverDate;
            } else {
                viewHolder.setPrimaryText(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_send_by_history_sentdate_label_txt) + " " + sentDate);
                detailText = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_send_by_history_deliverydate_label_txt) + " " + deliverDate;
            }
        }
        // detailText is assigned in every branch, so the secondary line is always rewritten.
        viewHolder.setSecondaryText(detailText);

        String amount = MoneyParser.format(billPayment.amount);
        viewHolder.setAmount(amount);

        // setMemo is always called; a null memo is shown as empty, so a recycled holder does not
        // keep an earlier memo.
        String memo = billPayment.memo;
        viewHolder.setMemo(memo != null ? memo : "");

        viewHolder.setDetailVisible(true);
    }
}
