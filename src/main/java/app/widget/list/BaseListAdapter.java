package app.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a mutable item list. With no items it shows emptyView as its only row; with a
 * loader in mode 2 the next page is requested when the last row is shown.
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
		/** Set once a page comes back short, so no further page is asked for. */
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

	public void setLoader(Loader loader) {
		this.loader = loader;
		if (loader != null) {
			loader.adapter = this;
		}
		notifyDataSetChanged();
	}

	/** The row of one item; position indexes items. */
	public abstract View getRowView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return items.isEmpty() && emptyView != null ? 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.isEmpty() ? null : items.get(position);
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
		return items.isEmpty() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items.isEmpty() && emptyView != null) {
			return emptyView;
		}
		if (loader != null && loader.mode == 2 && !loader.exhausted && !loader.loading
				&& position == items.size() - 1) {
			loader.loading = true;
			loader.loadPage(loader.page + 1);
		}
		return getRowView(position, convertView, parent);
	}
}
