package app.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import java.util.ArrayList;
import java.util.List;

import app.history.holder.ActionViewHolder;
import app.history.holder.HtmlViewHolder;
import app.history.holder.LocationViewHolder;
import app.history.holder.NestedContainerViewHolder;
import app.history.holder.PayeeViewHolder;
import app.history.holder.TransferViewHolder;
import app.history.listener.ItemClickListener;
import app.history.listener.PopupMenuCallback;

/**
 * The list of one history tab. All rows share the holder of {@link #itemType}; a subclass binds
 * one item in {@link #bindViewHolder} (or one of the other bind hooks). A tap on a row calls the
 * click listener, the row's menu button opens a popup the menu callback fills, and the row's action
 * button calls the action listener (its cancel button the cancel listener), each with the list and the row's
 * position. While
 * {@link #loadingMore} is set a progress row follows the items.
 */
public abstract class HistoryListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ItemType {
        TRANSFER, PAYEE, APPROVAL, IMAGE_ACTION, LOCATION, NESTED_CONTAINER
    }

    private static final int LOADING_VIEW_TYPE = -1;

    public List<T> items;
    /** The same list as {@link #items} (some adapters use this name); kept in step by the constructor and setItems. */
    public List<T> mItems;
    public ItemType itemType = ItemType.TRANSFER;
    /** Set by some adapters instead of itemType; wins when set. */
    public ItemType mItemType;
    public boolean loadingMore;
    /** False until the first {@link #setItems} call. */
    public boolean loaded;

    public ItemClickListener<T> itemClickListener;
    public ItemClickListener<T> clickListener;
    public ItemClickListener<T> onItemClick;
    public ItemClickListener<T> actionListener;
    public ItemClickListener<T> payClickListener;
    public ItemClickListener<T> selectListener;
    /** The row's own cancel button (history_cancel_button), where a row shows one. */
    public ItemClickListener<T> cancelListener;
    public PopupMenuCallback<T> popupMenuCallback;
    public PopupMenuCallback<T> menuListener;
    public PopupMenuCallback<T> menuBuilder;
    public PopupMenuCallback<T> menuCallback;
    public PopupMenuCallback<T> itemMenuBuilder;
    public PopupMenuCallback<T> popupCallback;
    public PopupMenuCallback<T> overflowMenuListener;
    public PopupMenuCallback<T> onItemMenu;

    /** Takes the list as the adapter's items (any list; its elements must be T). */
    @SuppressWarnings("unchecked")
    public HistoryListAdapter(List<?> items) {
        this.items = items == null ? new ArrayList<T>() : (List<T>) items;
        this.mItems = this.items;
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        this.mItems = this.items;
        this.loaded = true;
        notifyDataSetChanged();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean needsRefresh() {
        return !loaded;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? (mItemType != null ? mItemType : itemType).ordinal() : LOADING_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(progress) { };
        }
        switch (ItemType.values()[viewType]) {
            case PAYEE:
                return PayeeViewHolder.create(parent);
            case APPROVAL:
                return HtmlViewHolder.create(parent);
            case IMAGE_ACTION:
                return ActionViewHolder.create(parent);
            case LOCATION:
                return LocationViewHolder.create(parent);
            case NESTED_CONTAINER:
                return NestedContainerViewHolder.create(parent);
            case TRANSFER:
            default:
                return TransferViewHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            return;
        }
        bindViewHolder(holder, items.get(position));

        final ItemClickListener<T> click = resolveClickListener();
        holder.itemView.setOnClickListener(click == null ? null
                : v -> click.onItemClick(items, holder.getAdapterPosition()));

        final PopupMenuCallback<T> menu = resolveMenuCallback();
        View menuView = holder.itemView.findViewById(R.id.history_menu);
        if (menuView != null) {
            menuView.setVisibility(menu == null ? View.GONE : View.VISIBLE);
            menuView.setOnClickListener(menu == null ? null : v -> {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                menu.onCreatePopupMenu(popup, items, holder.getAdapterPosition());
                popup.show();
            });
        }

        // an action button with no listener of its own does what a press on its row does
        final ItemClickListener<T> action = first(resolveActionListener(), click);
        View actionView = holder.itemView.findViewById(R.id.history_action);
        if (actionView != null && action != null) {
            actionView.setOnClickListener(v -> action.onItemClick(items, holder.getAdapterPosition()));
        }
        View cancelView = holder.itemView.findViewById(R.id.history_cancel_button);
        if (cancelView != null && cancelListener != null) {
            cancelView.setOnClickListener(v -> cancelListener.onItemClick(items, holder.getAdapterPosition()));
        }
    }

    /**
     * The row tap listener: the first set of itemClickListener, clickListener, onItemClick. A
     * subclass with listeners of its own names overrides this (and the two below) to add them.
     */
    protected ItemClickListener<T> resolveClickListener() {
        return first(itemClickListener, clickListener, onItemClick);
    }

    /** The row menu: the first set of the PopupMenuCallback fields. */
    protected PopupMenuCallback<T> resolveMenuCallback() {
        return first(popupMenuCallback, menuListener, menuBuilder, menuCallback,
                itemMenuBuilder, popupCallback, overflowMenuListener, onItemMenu);
    }

    /** The row's action button (e.g. Pay): the first set of actionListener, payClickListener, selectListener. */
    protected ItemClickListener<T> resolveActionListener() {
        return first(actionListener, payClickListener, selectListener);
    }

    @SafeVarargs
    protected static <L> L first(L... candidates) {
        for (L candidate : candidates) {
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

    // The bind hook, under the names the adapters give it; each default hands on to the next.

    public void bindViewHolder(RecyclerView.ViewHolder holder, T item) {
        bindItem(holder, item);
    }

    public void bindItem(RecyclerView.ViewHolder holder, T item) {
        bindView(holder, item);
    }

    public void bindView(RecyclerView.ViewHolder holder, T item) {
        bind(holder, item);
    }

    public void bind(RecyclerView.ViewHolder holder, T item) {
    }
}
