package app.core.data.model;

import java.io.Serializable;

/**
 * A cached value of the data store and whether it must be loaded again from the server.
 */
public class BillPayState<T> implements Serializable {

    /** The cached value. */
    public T value;

    /** True when the value is out of date and must be loaded again. */
    public boolean stale;

    /** When this state was made, in milliseconds; screens redraw when it is newer than what they show. */
    public long lastUpdate = System.currentTimeMillis();

    public BillPayState(T value) {
        this.value = value;
    }
}
