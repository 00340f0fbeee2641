/*
 * Inflates the HTML row layout through create and looks up a container view and a WebView in it,
 * exposing both as final fields for an adapter to fill; the holder loads no page itself.
 */
package app.history.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

/** A history row that shows an HTML page. */
public class HtmlViewHolder extends RecyclerView.ViewHolder {

    public final View container;
    public final WebView webView;

    public HtmlViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.history_html_container);
        webView = itemView.findViewById(R.id.history_html);
    }

    public static HtmlViewHolder create(ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        return new HtmlViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_html, parent, false));
    }
}
