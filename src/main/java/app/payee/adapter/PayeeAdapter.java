/*
 * Adapts Payee records for the shared history list. The constructor sets the PAYEE item type, and
 * bind fills a PayeeViewHolder with the name, an optional alias, the account number and a visible
 * action whose label comes from a resource alias.
 */
package app.payee.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.data.p2p.Payee;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import app.resources.ResourceResolver;

import java.util.List;

public class PayeeAdapter extends HistoryListAdapter<Payee> {

    public PayeeAdapter(final List list) {

        super(list);
        itemType = ItemType.PAYEE;
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final Payee model) {

        Payee payment = model;
        // The cast requires every holder of this adapter to be a PayeeViewHolder; any other holder
        // throws ClassCastException.
        PayeeViewHolder h = (PayeeViewHolder) holder;
        h.nameView.setText(payment.name);
        String alias = payment.alias;

        // A null or empty alias hides any alias left from a previous bind.
        if(!TextUtils.isEmpty(alias)){

            h.setAlias(alias);
        } else {

            h.setAlias(null);
        }

        h.setAccountNumber(payment.accountNumber);
        h.setActionVisible(true);
        h.setActionText(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_pay_txt));
    }
}
