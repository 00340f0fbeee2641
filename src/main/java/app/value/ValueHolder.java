package app.value;

import android.util.SparseIntArray;

import java.lang.ref.WeakReference;

/**
 * Holds int values by id and notifies a listener when one changes
 */
public class ValueHolder {

    /**
     * Map of values by id
     */
    public final SparseIntArray values;

    /**
     * Reference to the receiver of all value change alerts
     */
    public WeakReference<ValueListener> listener;


    public ValueHolder() {
        values = new SparseIntArray();
    }

    /**
     * Stores a new value with the given id
     *
     * @param id    The id for the value
     * @param value The current value
     */
    public void put(int id, int value) {
        // append also replaces the value of an existing id, and the listener hears every put, even
        // an unchanged value.
        values.append(id, value);

        // the value has changed, let the listener know
        if (listener != null && listener.get() != null) {
            // The listener is held weakly, so a collected one is skipped.
            listener.get().onValueChanged(id, value);
        }
    }

    /** The same as {@link #put}: the badge count (e.g. unread secure messages) of an item. */
    public void updateBadgeCount(int id, int count) {
        put(id, count);
    }

    /** The same as {@link #put}: sets the badge count shown for the item with the given id. */
    public void setCount(int id, int count) {
        put(id, count);
    }

}
