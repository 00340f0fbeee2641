package app.history.tab;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.HistoryListAdapter;
import app.history.PagingState;
import app.history.listener.PageLoader;

/**
 * One tab of a history screen: its title, list adapter, pull-to-refresh action and, for paged
 * lists, the page loader and paging state.
 */
public class TabEntry<T> {

    public final String title;
    public final HistoryListAdapter<T> adapter;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public PageLoader pageLoader;
    public final PagingState pagingState = new PagingState();

    /** A tab without a title (e.g. the only tab of a list). */
    public TabEntry(HistoryListAdapter<?> adapter) {
        this(null, adapter);
    }

    /** Some screens type the tab by their adapter class (TabEntry<XAdapter>); any adapter is taken. */
    @SuppressWarnings("unchecked")
    public TabEntry(String title, HistoryListAdapter<?> adapter) {
        this.title = title;
        this.adapter = (HistoryListAdapter<T>) adapter;
    }
}
