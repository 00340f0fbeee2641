package app.list.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter for populating a ListView using an inflated View for each item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The list is held by reference, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    public final List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row skips createView, so bindView must reset all the state it touches.
        if (v == null) {
            v = createView(LayoutInflater.from(parent.getContext()), parent);
        }

        T item = items.get(position);
        bindView(v, item);

        return v;
    }

    /**
     * Called when a new View for the ListView needs to be inflated.
     *
     * @return The newly inflated View
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Binds the given item to the given View
     *
     * @param view The View to populate with the information of the given item
     * @param item The item whose data will be bound to the View
     */
    public abstract void bindView(View view, T item);
}
