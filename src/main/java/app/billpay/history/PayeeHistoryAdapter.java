/*
 * Binds bill pay payee records into history rows. The constructor hands the list to the shared
 * history adapter and marks its rows as payee items, and bind fills a payee holder with the name
 * plus labelled account number and payment method lines.
 */
package app.billpay.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.core.api.model.billpay.BillPayIpayPayee;
import app.resources.ResourceResolver;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;

import java.util.List;

/**
 * Adapter for bill pay history payees
 */

public class PayeeHistoryAdapter extends HistoryListAdapter<BillPayIpayPayee> {

    public PayeeHistoryAdapter(List items) {
        super(items);

        // bind casts every holder it receives to a payee holder, so rows of this adapter must be
        // given that holder class.
        mItemType = HistoryListAdapter.ItemType.PAYEE;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, BillPayIpayPayee item) {

        // Get holder and item
        BillPayIpayPayee payee = item;
        PayeeViewHolder viewHolder = (PayeeViewHolder) holder;

        // Populate holder
        String name = payee.getName();
        viewHolder.titleText.setText(name);

        // Each detail line is a resolved label, one space, then the raw field; a null account
        // number appears as the text null.
        String accountNumber = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payee_history_accountnumber_label_txt) + " " + payee.accountNumber;
        viewHolder.setAccountNumber(accountNumber);

        String type = payee.paymentMethod;
        String text = ResourceResolver.instance.getTextValue(R.string.alias_billpay_payee_history_type_label_txt) + " " + type;
        viewHolder.setTypeText(text);

        viewHolder.setDetailVisible(true);
    }
}
