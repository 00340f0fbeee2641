package core.app.ui.moxpay.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import e.f.f.j.payments.Statement;

/**
 * The merchants a payment can go to (RalroVel): a row per merchant with its name and city, and
 * the favorite mark. A search ({@link core.app.ui.moxpay.filter.MerchantFilter}) narrows the
 * list; {@link #originalItems} keeps the list from before it.
 */
public class MerchantAdapter extends HistoryListAdapter<Statement> {

    public List<Statement> originalItems = new ArrayList<>();
    public boolean filtered;

    public MerchantAdapter(List<Statement> items) {
        super(items);
        itemType = ItemType.PAYEE;
    }

    /** Shows these merchants (a copy). */
    public void updateItems(List<Statement> merchants) {
        setItems(merchants == null ? new ArrayList<Statement>() : new ArrayList<>(merchants));
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Statement merchant) {
        PayeeViewHolder row = (PayeeViewHolder) holder;
        row.titleView.setText(merchant.name);
        row.setAddress(merchant.summary == null ? null : merchant.summary.city);
        // closed marks a favorite merchant
        row.setRecurring(merchant.closed);
        row.setMenuEnabled(true);
    }
}
