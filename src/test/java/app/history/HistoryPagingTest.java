/*
 * Builds one history tab page through HistoryPagerAdapter inside a Robolectric activity, using an
 * adapter whose rows are fixed 100 px views, and scrolls it by measuring and laying out the page
 * by hand at 480 by 1000 px. The tab's pageLoader records each request as "page/size", so the
 * tests can check when the next page is asked for. tab.pagingState.loading blocks repeat requests
 * until more items arrive, and allLoaded, a running refresh and reset are checked as well.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.tab.TabEntry;
import com.dortevik.firstunited.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history tabs' paging: the next page of 20 is asked for once the end of the list is on screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPagingTest {

    private final List<String> requests = new ArrayList<>();
    /**
     * Starts with 20 items, 0 to 19; fixed 100 px rows make exactly ten visible, and binding does
     * nothing because row content plays no part in paging.
     */
    private final HistoryListAdapter<Integer> rows = new HistoryListAdapter<Integer>(numbers(20)) {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, Integer item) {
        }
    };
    private TabEntry<Integer> tab;
    private View page;
    private RecyclerView list;

    private static List<Integer> numbers(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        return list;
    }

    @Before
    public void showTab() {
        // The activity supplies a real context and window; the FrameLayout is the container that
        // instantiateItem adds the page to.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout pager = new FrameLayout(host);
        host.setContentView(pager);
        tab = new TabEntry<>("History", rows);
        // Records page number then page size, so the first request reads "0/20".
        tab.pageLoader = (pageNumber, size) -> requests.add(pageNumber + "/" + size);
        // instantiateItem returns the page view, and the list inside it is found by
        // R.id.recycler_view.
        page = (View) new HistoryPagerAdapter(new ArrayList<>(Arrays.asList(tab))).instantiateItem(pager, 0);
        list = page.findViewById(R.id.recycler_view);
        layOut();
    }

    /** Ten rows of 100 px fit on the 1000 px page. */
    private void layOut() {
        // Laying out by hand makes the RecyclerView place its rows now, so the end-of-list check
        // sees the new positions before the next assert.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 1000);
    }

    private void showRow(int position) {
        // scrollToPosition only sets the target; the layout that follows applies it.
        list.scrollToPosition(position);
        layOut();
    }

    @Test
    public void nextPageIsRequestedOnceWhenTheEndIsReachedAndAgainAfterItArrives() {
        // Rows 0 to 9 are on screen and the last row is 19, so no page is asked for yet.
        assertTrue("first page shown, end not reached", requests.isEmpty());
        assertFalse(tab.pagingState.loading);

        // Bringing row 19 into view asks for page 0 of size 20 and marks the adapter as loading
        // more; scrolling on while that is outstanding asks for nothing.
        showRow(19);
        assertEquals(Arrays.asList("0/20"), requests);
        assertTrue(rows.loadingMore);
        showRow(20);
        assertEquals("no second request while one is outstanding", 1, requests.size());

        // Setting 40 items is expected to end the load, so reaching row 39 asks for page 1.
        rows.setItems(numbers(40));
        layOut();
        assertFalse(tab.pagingState.loading);
        assertEquals(1, requests.size());
        showRow(39);
        assertEquals(Arrays.asList("0/20", "1/20"), requests);

        // The screen itself marks the load finished when its call ends (AbstractHistoryFragment).
        rows.setItems(numbers(60));
        // Page numbers count up with the rows loaded: 20, 40 and 60 rows give pages 0, 1 and 2.
        tab.pagingState.loading = false;
        layOut();
        showRow(59);
        layOut();
        assertEquals(Arrays.asList("0/20", "1/20", "2/20"), requests);
    }

    @Test
    public void noPagesWhenAllAreLoadedOrWhileRefreshing() {
        // With everything loaded, reaching the end asks for nothing.
        tab.pagingState.allLoaded = true;
        showRow(19);
        assertTrue(requests.isEmpty());

        tab.pagingState.allLoaded = false;
        ((SwipeRefreshLayout) page.findViewById(R.id.swiperefresh)).setRefreshing(true);
        showRow(0);
        showRow(19);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void resetStartsAgainFromTheFirstPage() {
        showRow(19);
        // After reset and a fresh first 20 items, reaching row 19 asks for page 0 again.
        tab.pagingState.reset();
        rows.setItems(numbers(20));
        showRow(0);
        showRow(19);
        assertEquals(Arrays.asList("0/20", "0/20"), requests);
    }
}
