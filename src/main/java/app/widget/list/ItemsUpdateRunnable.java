package app.widget.list;

import java.util.List;

/**
 * Hands a loaded list to the loader's adapter on the UI thread. A list shorter than the pages
 * asked for so far marks the loader exhausted.
 */
public class ItemsUpdateRunnable implements Runnable {

	public final BaseListAdapter.Loader loader;
	public final List items;

	public ItemsUpdateRunnable(BaseListAdapter.Loader loader, List items) {
		this.loader = loader;
		this.items = items;
	}

	@Override
	public void run() {
		loader.loading = false;
		loader.exhausted = items.size() < (loader.page + 1) * loader.pageSize;
		loader.adapter.setItems(items);
	}
}
