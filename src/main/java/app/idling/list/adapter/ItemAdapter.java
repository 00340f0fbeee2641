package app.idling.list.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; each view holder binds its item itself.
 *
 * @param <T> the item type
 * @param <VH> the view holder type, which must implement {@link Binder}
 */
public abstract class ItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** A view holder that shows one item. */
    public interface Binder<T> {
        void bind(T item);
    }

    public List<T> items = new ArrayList<>();

    /** Replaces the items with a copy of the given ones and redraws the list. */
    public void setItems(Iterable<? extends T> newItems) {
        List<T> copy = new ArrayList<>();
        for (T item : newItems) {
            copy.add(item);
        }
        items = copy;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        ((Binder<T>) holder).bind(items.get(position));
    }
}
