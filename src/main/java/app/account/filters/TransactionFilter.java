package app.account.filters;

import android.text.TextUtils;
import android.widget.Filter;

import app.model.transaction.DepositRecord;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.account.adapters.TransactionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches rows whose formatted date, description or amount contains the constraint. Date and
 * description are compared case-insensitively; a null field matches only as an empty string.
 */
public class TransactionFilter extends Filter
{
    /**the text to compare items in the background list to*/
    public CharSequence constraint;

    /**The list to filter*/
    public List<DepositRecord> items;
    public final TransactionAdapter adapter;

    /**
     * Constructor
     *
     * @param transactionAdapter the non filtered adapter
     */
    public TransactionFilter(TransactionAdapter transactionAdapter)
    {
        // store a non null items list
        items = transactionAdapter.items;
        // items is non-null at construction, but setItems may later assign null.
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = transactionAdapter;
    }

    /**
     * Filter the list of transactions according to the filter text provided
     *
     * @param constraint the text to filter the transactions with
     * @return a collection of transactions which fulfill the constraint
     * @see Filter#performFiltering(CharSequence)
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint)
    {
        // save constraint so filter can be running when items change
        this.constraint = constraint;
        // Filter runs this on its worker thread. The constraint saved above is the one setItems
        // reuses when new data arrives.
        FilterResults results = new FilterResults();
        ArrayList<DepositRecord> trxs = new ArrayList<>();

        if (TextUtils.isEmpty(constraint)) {
            synchronized (this) {
                if (items != null) {
                    // An empty constraint publishes the source list itself, not a copy, so the
                    // adapter and the filter then share one list. Null items leave values null.
                    results.values = items;
                    results.count = items.size();
                }
            }
        } else {
            // The text is lowercased in the default locale. Amounts are matched against
            // MoneyParser's plain format without lowercasing.
            String text = constraint.toString().toLowerCase();
            List<DepositRecord> source;
            synchronized (this) {
                source = items == null ? new ArrayList<DepositRecord>() : new ArrayList<>(items);
            }
            for (Object obj : source) {
                if (obj instanceof DepositRecord) {
                    DepositRecord trx = ((DepositRecord) obj);
                    String date = trx.date == null ? "" : DateFormatter.formatPlain(trx.date
                                                                                            .getTime()).toLowerCase();
                    String desc = trx.description == null ? "" : trx.description.toLowerCase();
                    String amt = trx.amount == null ? "" : MoneyParser
                            .formatPlain(trx.amount);
                    if (date.contains(text) || desc.contains(text) || amt.contains(text)) {
                        trxs.add(trx);
                    }
                }
            }

            results.count = trxs.size();
            results.values = trxs;
        }

        return results;
    }

    /**
     * Update the transaction list with the filtered list and notify ui to update its content
     *
     * @param constraint the text to filter the transactions with
     * @param results the filter result
     * @see Filter#publishResults(CharSequence, FilterResults)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void publishResults(CharSequence constraint, FilterResults results)
    {
        // update adapter items and notify UI
        List<DepositRecord> transactions = (List<DepositRecord>) results.values;
        // Null results, such as from a null source list, become an empty list so the adapter never
        // holds null.
        adapter.items = transactions == null ? new ArrayList<>() : transactions;
        adapter.notifyDataSetChanged();

        // set loading complete
        adapter.loading = false;
    }
}
