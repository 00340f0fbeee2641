package app.history.listener;

import java.util.List;

/** Called when a row of a history list is tapped. */
public interface ItemClickListener<T> {

    void onItemClick(List<T> items, int position);
}
