package app.cards.control;

import android.text.TextUtils;
import android.widget.Filter;

import app.idling.recycler.adapter.ItemAdapter;

import j.l;
import j.o.n;
import j.p.a.q0;
import j.p.a.t;
import j.p.e.j_2;
import j.q.a_2;

import java.util.ArrayList;
import java.util.List;

/*
 *  ListFilter for an Item list fragment type.
 *
 */
public class ListFilter extends Filter {

    public final ItemAdapter<Item, ?> adapter;
    public final j.e_2<List<Item>> source;
    public l searchSubscription;
    public final FilterableListFragment fragment;

    public ListFilter(FilterableListFragment fragment) {
        this.fragment = fragment;
        // The adapter is captured once. If the fragment's reference is already cleared, adapter is
        // null and search results are never shown.
        adapter = fragment.adapterRef.get();
        source = fragment.items.b();
    }

    @Override
    public FilterResults performFiltering(CharSequence search) {
        FilterResults result = new FilterResults();
        // An empty query yields null rather than a result. publishResults reads null as a request
        // to show the unfiltered source.
        if (TextUtils.isEmpty(search)) return null;
        // blocks for the current items
        Iterable<Item> items = new a_2<>(source).a(null);
        String queryString = search.toString().toLowerCase();
        List<Item> filtered = new ArrayList<>();
        for (Item item : items) {
            // Labels need an element equal to the raw query, case included. Keywords match
            // case-insensitively as substrings: query "Vis" matches keyword "visa card".
            boolean hasLabel =
                    item.labels.contains(search);
            j.e_2 keywordMatch = j.e_2.b(new t(j.e_2.a(item.keywords).a_5,
                    new q0<>((n<String, Boolean>) keyword ->
                            keyword.toLowerCase().contains(queryString), false)));
            boolean hasKeyword = (Boolean) new a_2<>(keywordMatch).a();
            if (hasLabel || hasKeyword) {
                filtered.add(item);
            }
        }
        result.values = filtered;
        return result;
    }

    @Override
    public void publishResults(CharSequence search, FilterResults filtered) {
        if (searchSubscription != null) searchSubscription.f();
        j.e_2 pipeline;
        if (filtered == null) pipeline = source;
        else {
            @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
            Iterable<Item> unsafe = (Iterable<Item>) filtered.values;
            pipeline = new j_2<>(unsafe);
        }
        searchSubscription = pipeline.a(1).c((j.o.b_2<Iterable<Item>>) searchResults -> {
            if (adapter != null) {
                adapter.setItems(searchResults);
                // For ItemsListFragment the first shown result becomes the selection. An empty
                // result leaves the selection unchanged.
                if (fragment instanceof ItemsListFragment) {
                    ItemsListFragment itemsListFragment = (ItemsListFragment) fragment;
                    if (itemsListFragment.adapterRef != null && itemsListFragment.adapterRef.get().getItemCount() > 0) {
                        Item card = itemsListFragment.adapterRef.get().getItem(0);
                        itemsListFragment.selectionHandler.b(card);
                    }
                }
            }
        });
    }
}
