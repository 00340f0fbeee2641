package app.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a mutable item list. While a loader in mode 2 has more pages, a progress row
 * ends the list and showing it requests the next page; with no items and nothing to load,
 * emptyView is the only row.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	public List items = new ArrayList();
	public View emptyView;
	public Loader loader;

	/**
	 * Loads pages of items into an adapter; ItemsUpdateRunnable hands each result back.
	 */
	public abstract static class Loader {
		/** 2: pages load as the list reaches its end; any other value loads only when asked. */
		public int mode;
		public BaseListAdapter adapter;
		public Activity activity;
		/** Set when no further page is wanted (setLoader(null)); cleared when the loader is set again. */
		public boolean exhausted;
		public boolean loading;
		public int page;
		public int pageSize = 20;

		public abstract void loadPage(int page);
	}

	public void setItems(List items) {
		this.items = items == null ? new ArrayList() : items;
		notifyDataSetChanged();
	}

	/**
	 * A loader loads pages from now on, in mode 2 starting with the page after the items shown; null: the loader there
	 * stays, exhausted, and loads no further page.
	 */
	public void setLoader(Loader loader) {
		if (loader == null && this.loader != null) {
			this.loader.exhausted = true;
		}
		if (loader != null) {
			this.loader = loader;
			loader.adapter = this;
			loader.exhausted = false;
			if (loader.mode == 2) {
				loader.loading = true;
				loader.loadPage(items.size() / loader.pageSize);
			}
		}
		notifyDataSetChanged();
	}

	/** The row of one item; position indexes items. */
	public abstract View getRowView(int position, View convertView, ViewGroup parent);

	public boolean hasProgressRow() {
		return loader != null && loader.mode == 2 && !loader.exhausted;
	}

	@Override
	public int getCount() {
		if (hasProgressRow()) {
			return items.size() + 1;
		}
		return items.isEmpty() && emptyView != null ? 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < items.size() ? 0 : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < items.size()) {
			return getRowView(position, convertView, parent);
		}
		if (!hasProgressRow()) {
			return emptyView;
		}
		if (!loader.loading) {
			loader.loading = true;
			// after the layout that shows the row, as a page may change the items
			final Loader pending = loader;
			final int page = items.size() / loader.pageSize;
			parent.post(() -> pending.loadPage(page));
		}
		return new ProgressBar(parent.getContext());
	}
}
