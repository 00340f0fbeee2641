package app.widget.list;

import java.util.List;

/**
 * Hands a loaded list to the loader's adapter on the UI thread and lets the loader ask for the
 * next page.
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
		loader.adapter.setItems(items);
	}
}
