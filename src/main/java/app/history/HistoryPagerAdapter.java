/*
 * Creates one page per TabEntry, each a swipe-to-refresh list, and wires the tab's cell adapter,
 * refresh listener and page loader into it. Each page's SwipeRefreshLayout is recorded in
 * refreshLayouts so the owning fragment can stop or query every spinner, and it is removed again
 * when the page is destroyed. When fab is set, dragging a list hides the button and idling shows
 * it. For tabs with a page loader, a scroll listener and a layout-change listener run the same
 * check on the tab's PagingState. That check requests the next page of 20 items once the last item
 * is in view.
 */
package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.firstunited.R;

import app.history.tab.TabEntry;

import java.util.ArrayList;

public class HistoryPagerAdapter extends PagerAdapter {

    /**
     * The fragment's own list; a page position indexes directly into it.
     */
    public ArrayList<TabEntry> tabs;
    /**
     * An entry is added each time a page is created, and destroyItem removes it again; the
     * fragment loops over every entry.
     */
    public ArrayList<SwipeRefreshLayout> refreshLayouts;

    /**
     * Must be set before pages are created, because instantiateItem reads it only once per page.
     */
    public FloatingActionButton fab;

    public HistoryPagerAdapter(ArrayList<TabEntry> tabs) {
        super();
        this.tabs = tabs;
        this.refreshLayouts = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return o == v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        refreshLayouts.remove(((View) object).findViewById(R.id.swiperefresh));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater li = (LayoutInflater)container.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.history_tab, container, false);
        if(v != null) {
            container.addView(v);
        }


        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);

        if (refreshLayout != null)
        {
            refreshLayout.setColorSchemeResources(R.color.global_tintcolor_txt);
            refreshLayouts.add(refreshLayout);
            // A tab without a refresh listener has pull-to-refresh disabled, but its layout stays
            // in refreshLayouts, so the fragment's refresh checks still include it.
            if (tabs.get(position).refreshListener != null)
                refreshLayout.setOnRefreshListener(tabs.get(position).refreshListener);
            else
                refreshLayout.setEnabled(false);
        }

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Set layout manager
        recyclerView.setLayoutManager( new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        // Set custom item animator
        recyclerView.setItemAnimator( new HistoryItemAnimator());
        // Set cell adapter
        recyclerView.setAdapter( tabs.get(position).adapter);

        if (fab != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Dragging hides the button and idle shows it; the settling state does neither.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        fab.hide();
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        fab.show();
                    }
                }
            });
        }

        // Tabs with a page loader must also have a pagingState, since both listeners below read it
        // without a null check.
        if (tabs.get(position).pageLoader != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Don't trigger paging if we're moving up.
                    if (dy <= 0)
                    {
                        return;
                    }

                    // When no load is pending and the list is refreshing or fully loaded, there is
                    // nothing to finish or start. When a load is pending, the code goes on to
                    // check whether its items have arrived.
                    if (!tabs.get(position).pagingState.loading && (refreshLayout.isRefreshing() || tabs.get(position).pagingState.allLoaded)) {
                        return;
                    }
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    tabs.get(position).pagingState.update(layoutManager);
                    if (tabs.get(position).adapter.loadingMore) tabs.get(position).pagingState.totalItemCount--; // the loading row is no item
                    // A pending load counts as finished once the item count grows past
                    // previousTotal. Example: previousTotal 20 and a page of 20 arrives, so the
                    // total is 40; loading clears and previousTotal becomes 40.
                    if (tabs.get(position).pagingState.loading)
                    {
                        if (tabs.get(position).pagingState.totalItemCount > tabs.get(position).pagingState.previousTotal)
                        {
                            tabs.get(position).pagingState.loading = false;
                            tabs.get(position).pagingState.previousTotal = tabs.get(position).pagingState.totalItemCount;
                        }
                    }

                    if (!refreshLayout.isRefreshing() && !tabs.get(position).pagingState.allLoaded) {
                        // The next page is requested when the last item is visible. Example: total
                        // 40, visible 8, first visible 32 gives 40 - 8 = 32 <= 32, so currentPage
                        // is requested with size 20 and then incremented.
                        if (!tabs.get(position).pagingState.loading && (tabs.get(position).pagingState.totalItemCount - tabs.get(position).pagingState.visibleItemCount <= (tabs.get(position).pagingState.firstVisibleItem + 0))) {
                            tabs.get(position).pagingState.loading = true;
                            tabs.get(position).pagingState.previousTotal = tabs.get(position).pagingState.totalItemCount; // screens clear loading themselves
                            tabs.get(position).adapter.setLoadingMore(true);

                            tabs.get(position).pageLoader.loadPage(tabs.get(position).pagingState.currentPage, 20);
                            tabs.get(position).pagingState.currentPage++;
                        } else if (! tabs.get(position).pagingState.loading) {
                            // When no load is pending and the end is not yet near, the loading row
                            // is removed.
                            tabs.get(position).adapter.setLoadingMore(false);
                        }
                    }
                }
            });

            // Repeats the scroll listener's check without the direction filter, so a page shorter
            // than the screen still triggers the next request without any scrolling. PagingState
            // starts with loading true and previousTotal 0, so this waits until the first items
            // arrive. Changes to the paging check must be made in both listeners.
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!tabs.get(position).pagingState.loading && (refreshLayout.isRefreshing() || tabs.get(position).pagingState.allLoaded)) {
                        return;
                    }

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    tabs.get(position).pagingState.update(layoutManager);
                    if (tabs.get(position).adapter.loadingMore) tabs.get(position).pagingState.totalItemCount--; // the loading row is no item
                    if (tabs.get(position).pagingState.loading)
                    {
                        if (tabs.get(position).pagingState.totalItemCount > tabs.get(position).pagingState.previousTotal)
                        {
                            tabs.get(position).pagingState.loading = false;
                            tabs.get(position).pagingState.previousTotal = tabs.get(position).pagingState.totalItemCount;
                        }
                    }

                    if (!refreshLayout.isRefreshing() && !tabs.get(position).pagingState.allLoaded) {
                        if (!tabs.get(position).pagingState.loading && (tabs.get(position).pagingState.totalItemCount - tabs.get(position).pagingState.visibleItemCount <= (tabs.get(position).pagingState.firstVisibleItem + 0))) {
                            tabs.get(position).pagingState.loading = true;
                            tabs.get(position).pagingState.previousTotal = tabs.get(position).pagingState.totalItemCount; // screens clear loading themselves
                            tabs.get(position).adapter.setLoadingMore(true);

                            tabs.get(position).pageLoader.loadPage(tabs.get(position).pagingState.currentPage, 20);
                            tabs.get(position).pagingState.currentPage++;
                        } else if (! tabs.get(position).pagingState.loading) {
                            tabs.get(position).adapter.setLoadingMore(false);
                        }
                    }
                }
            });
        }

        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab strip shows this title as the label of each tab.
        return this.tabs.get(position).title;
    }

}
