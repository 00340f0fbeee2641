package app.billpay.adapters;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;

import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;

import java.util.List;

/**
 * Adapter to set up a list of bill payments or bill transfers in the custom list view.
 */
public class TransferListAdapter extends HistoryListAdapter {

    /**
     * Constructor
     *
     * @param items List of items to bind.
     */
    public TransferListAdapter(List items) {
        super(items);
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Object item) {
        // Grab the bill payment from the list of items.
        BillPayment payment = (BillPayment) item;
        TransferViewHolder transferHolder = (TransferViewHolder) holder;

        // Set the bill payment's amount on the item.
        String amountText = MoneyParser.format(payment.amount);
        transferHolder.setAmount(amountText);
        String payeeText;

        // Look up the payee of this payment.
        Payee payee = App.sharedInstance.appConfig.settings.value.findPayee(payment.payeeId);

        // Prefer the formatted account id of the configured payee; fall back to the copy on the
        // payment when the payee is not found or its value is empty.
        if ((payee != null) && !TextUtils.isEmpty(payee.accountIdFormatted)) {
            payeeText = payee.accountIdFormatted;
        } else {
            payeeText = payment.payeeAccountIdFormatted;
        }

        // Set the bill payment's payee name on the item.
        String name = payment.getPayeeDisplayName();

        // The suffix is added only when non-empty, so "Power Co" with "x1234" shows "Power Co
        // x1234", and with no account id shows "Power Co" with no trailing space.
        if (!TextUtils.isEmpty(payeeText)) {
            name += " " + payeeText;
        }

        transferHolder.payeeText.setText(name);

        // Set the bill payment's status on the item.
        transferHolder.setStatus(payment.status);

        // Set the bill payment's date on the item.
        transferHolder.setDate(DateFormatter.format(payment.date));
        transferHolder.setDateVisible(true);
    }

    @Override
    public long getItemId(int position) {
        // Position-based id, as in PayeeListAdapter; not stable across list changes.
        return position;
    }
}
