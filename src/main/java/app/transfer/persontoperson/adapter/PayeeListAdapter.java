/*
 * Binds Payee objects into payee rows of a history list. The display name becomes the title, the
 * account details become the subtitle, and the row menu is enabled.
 */
package app.transfer.persontoperson.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.payments.model.Payee;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;

import java.util.List;

public class PayeeListAdapter extends HistoryListAdapter<Payee> {
    public PayeeListAdapter(List<Payee> objects) {
        super(objects);

        itemType = ItemType.PAYEE;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder vh, Payee obj) {
        Payee payee = obj;
        PayeeViewHolder holder = (PayeeViewHolder) vh;

        String displayName = payee.getDisplayName();

        holder.title.setText(displayName);

        // The subtitle is the account number and a space, followed by the account or, when the
        // account is null, a single space. Example: number 1234 with no account gives "1234  ".
        String accountString = payee.getAccountNumber() + " " + (payee.getAccount() != null ? payee.getAccount() : " ");
        holder.setSubtitle(accountString);

        holder.setMenuEnabled(true);
    }
}
