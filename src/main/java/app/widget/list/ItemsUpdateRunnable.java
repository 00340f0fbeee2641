package app.widget.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a loaded page to the loader's adapter on the UI thread (page 0 replaces the items, a later
 * page is added to them) and lets the loader ask for the next page.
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
		List all = new ArrayList();
		if (loader.page > 0) {
			all.addAll(loader.adapter.items);
		}
		all.addAll(items);
		loader.adapter.setItems(all);
	}
}
