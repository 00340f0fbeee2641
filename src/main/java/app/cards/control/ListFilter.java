/*
 * Filters the fragment's items against a search text and publishes the matches to the fragment's
 * adapter. performFiltering runs off the UI thread and reads the latest list from the fragment's
 * items subject. It keeps items whose labels contain the search text or whose keywords contain it
 * ignoring case. publishResults shows that list, or the full current list when the search was
 * empty, and for an ItemsListFragment it selects the first item shown.
 */
package app.cards.control;

import android.text.TextUtils;
import android.widget.Filter;

import app.idling.list.adapter.ItemAdapter;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/*
 *  ListFilter for an Item list fragment type.
 *
 */
public class ListFilter extends Filter {

    public final ItemAdapter<Item, ?> adapter;
    public final Observable<List<Item>> source;
    public Subscription searchSubscription;
    public final FilterableListFragment fragment;

    public ListFilter(FilterableListFragment fragment) {
        this.fragment = fragment;
        adapter = fragment.adapterRef.get();
        source = fragment.items.asObservable();
    }

    @Override
    public FilterResults performFiltering(CharSequence search) {
        FilterResults result = new FilterResults();
        // An empty or null search returns null, which publishResults treats as a request for the
        // unfiltered list.
        if (TextUtils.isEmpty(search)) return null;
        // blocks for the current items
        Iterable<Item> items = source.toBlocking().firstOrDefault(null);
        String queryString = search.toString().toLowerCase();
        List<Item> filtered = new ArrayList<>();
        for (Item item : items) {
            // Labels are checked against the search text as typed, while keywords match on a
            // lowercased substring, so the query Gold matches the keyword gold card.
            boolean hasLabel =
                    item.labels.contains(search);
            Observable<Boolean> keywordMatch = Observable.from(item.keywords).exists(keyword ->
                            keyword.toLowerCase().contains(queryString));
            boolean hasKeyword = keywordMatch.toBlocking().single();
            if (hasLabel || hasKeyword) {
                filtered.add(item);
            }
        }
        result.values = filtered;
        return result;
    }

    @Override
    public void publishResults(CharSequence search, FilterResults filtered) {
        // Drops any earlier result subscription before starting this one.
        if (searchSubscription != null) searchSubscription.unsubscribe();
        Observable<? extends Iterable<Item>> pipeline;
        if (filtered == null) pipeline = source;
        else {
            @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
            Iterable<Item> unsafe = (Iterable<Item>) filtered.values;
            pipeline = Observable.just(unsafe);
        }
        // take(1) delivers a single list: either the latest one replayed from items or the
        // filtered one.
        searchSubscription = pipeline.take(1).subscribe((Action1<Iterable<Item>>) searchResults -> {
            if (adapter != null) {
                adapter.setItems(searchResults);
                if (fragment instanceof ItemsListFragment) {
                    ItemsListFragment itemsListFragment = (ItemsListFragment) fragment;
                    if (itemsListFragment.adapterRef != null && itemsListFragment.adapterRef.get().getItemCount() > 0) {
                        Item card = itemsListFragment.adapterRef.get().getItem(0);
                        itemsListFragment.selectionHandler.onNext(card);
                    }
                }
            }
        });
    }
}
