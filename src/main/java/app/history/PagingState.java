package app.history;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Per-tab paging bookkeeping, read and written by the pager adapter's scroll and layout listeners.
 */
public class PagingState
{
    /** The next page to request. */
    public int currentPage;

    public int totalItemCount;

    public int firstVisibleItem;

    public int visibleItemCount;

    /** True while a page request is outstanding. */
    public boolean loading = true;

    /** When set, no further pages are requested. */
    public boolean allLoaded;

    /** The total item count recorded when the last page finished loading. */
    public int previousTotal;

    /**
     * Unlike a new instance, which starts with loading true, reset leaves loading false.
     */
    public void reset()
    {
        this.currentPage = 0;
        this.totalItemCount = 0;
        this.firstVisibleItem = 0;
        this.visibleItemCount = 0;
        this.loading = false;
        this.allLoaded = false;
        this.previousTotal = 0;
    }

    /**
     * Requires a LinearLayoutManager; any other manager throws ClassCastException.
     */
    public void update(RecyclerView.LayoutManager layoutManager)
    {
        visibleItemCount = layoutManager.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
    }
}
