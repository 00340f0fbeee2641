/*
 * Shows the smart dashboard widgets in a RecyclerView, with one JavaScript-enabled WebView per
 * row. onCreateViewHolder builds a WebView, and onBindViewHolder sizes it with heightFor, then
 * either posts the widget's parameters to its URL or loads a blank page. The caller fills
 * dataItems, and heightFor turns a "w:h" ratio into a pixel height.
 */
package app.core.ui.dashboard.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.dashboard.DashboardWidget;
import app.core.util.web.BaseWebViewClient;
import app.net.security.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The widgets of a smart dashboard section: one WebView per {@link DashboardWidget}, as wide as
 * the list and as high as the widget's aspect ratio ("16:9") gives, showing widgetUrl posted with
 * the widget's parameters (form-encoded, with the session parameters HttpHelper adds).
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetHolder> {

    public final Context context;
    /**
     * Filled by the caller; the adapter never notifies changes itself.
     */
    public final List<DashboardWidget> dataItems = new ArrayList<>();

    public WidgetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built with the adapter's context rather than the parent's.
        final WebView webView = new WebView(context);
        // JavaScript and DOM storage are on so that widget pages that use scripts and local
        // storage can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BaseWebViewClient());
        // Starts as wrap_content; onBindViewHolder replaces the height on every bind.
        webView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WidgetHolder(webView);
    }

    @Override
    public void onBindViewHolder(WidgetHolder holder, int position) {
        final DashboardWidget widget = dataItems.get(position);
        final WebView webView = (WebView) holder.itemView;
        // The width comes from the display, not from the parent, so a list narrower than the
        // screen still gets the screen-based height.
        final int width = webView.getResources().getDisplayMetrics().widthPixels;
        final ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = heightFor(widget.aspectRatio, width);
        webView.setLayoutParams(params);
        // A recycled WebView would keep the previous widget's page; loading about:blank clears it
        // when there is no URL.
        if (widget.widgetUrl == null) {
            webView.loadUrl("about:blank");
            return;
        }
        final Map<String, String> post = new HashMap<>();
        // A null value stays null in the map, and a repeated name keeps the later value.
        for (Pair<String, Object> parameter : widget.parameters) {
            post.put(parameter.first, parameter.second == null ? null : String.valueOf(parameter.second));
        }
        webView.postUrl(widget.widgetUrl, HttpHelper.encodeQueryParams(post));
    }

    /** The height for "w:h" at the given width; wrap_content when the ratio is absent or bad. */
    public static int heightFor(String aspectRatio, int width) {
        // Example: "16:9" at a width of 1080 gives round(1080 * 9 / 16) = round(607.5) = 608
        // pixels.
        if (aspectRatio != null) {
            final String[] parts = aspectRatio.split(":");
            // "16" with no colon throws ArrayIndexOutOfBoundsException and "a:9" throws
            // NumberFormatException; both are RuntimeExceptions, so the method falls back to
            // wrap_content.
            try {
                final float w = Float.parseFloat(parts[0].trim());
                final float h = Float.parseFloat(parts[1].trim());
                // A zero or negative part, as in "0:9", fails the check and also gives
                // wrap_content.
                if (w > 0 && h > 0) return Math.round(width * h / w);
            } catch (RuntimeException ignored) {
                // fall through
            }
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static class WidgetHolder extends RecyclerView.ViewHolder {
        public WidgetHolder(WebView view) {
            super(view);
        }
    }
}
