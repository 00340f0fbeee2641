package app.history.listener;

import android.widget.PopupMenu;

import java.util.List;

/** Fills the action menu of a history row before it is shown. */
public interface PopupMenuCallback<T> {

    void onCreatePopupMenu(PopupMenu menu, List<T> items, int position);
}
