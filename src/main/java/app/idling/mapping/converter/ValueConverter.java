package app.idling.mapping.converter;

import app.core.util.compare.ItemComparator;

/**
 * Turns an item into the value that stands for it, such as its id. As a spinner comparator, two
 * items are the same when their values are equal. A subclass overrides convert or map.
 */
public abstract class ValueConverter implements ItemComparator<Object> {

    public Object convert(Object value) {
        return map(value);
    }

    public Object map(Object value) {
        return convert(value);
    }

    @Override
    public boolean isSameItem(Object first, Object second) {
        Object firstValue = map(first);
        Object secondValue = map(second);
        return firstValue == null ? secondValue == null : firstValue.equals(secondValue);
    }
}
