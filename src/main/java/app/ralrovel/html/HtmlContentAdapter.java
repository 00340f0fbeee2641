/*
 * Shows each Transaction's description as HTML in a WebView row, using the base class's APPROVAL
 * item type.
 */
package app.ralrovel.html;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryListAdapter;
import app.history.holder.HtmlViewHolder;
import e.f.f.j.transaction.Transaction;

import java.util.List;

public class HtmlContentAdapter extends HistoryListAdapter<Transaction>
{
    public HtmlContentAdapter(List dataList)
    {
        super(dataList);
        itemType = ItemType.APPROVAL;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder viewHolder, Transaction rawItem)
    {
        final Transaction transaction = rawItem;
        HtmlViewHolder holder = (HtmlViewHolder) viewHolder;
        String encoded_html = transaction.description;
        // The description is loaded as UTF-8 HTML with no base URL and no history URL, and the row
        // container is then made visible.
        holder.webView.loadDataWithBaseURL(null, encoded_html, "text/html", "UTF-8", null);
        holder.container.setVisibility(View.VISIBLE);
    }
}
