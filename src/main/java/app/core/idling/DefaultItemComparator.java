package app.core.idling;

import app.core.util.compare.ItemComparator;

/**
 * Two items are the same when they are equal; two nulls are the same.
 */
public class DefaultItemComparator implements ItemComparator<Object> {

    @Override
    public boolean isSameItem(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
