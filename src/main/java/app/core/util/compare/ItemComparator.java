package app.core.util.compare;

/**
 * Tells whether two items stand for the same thing, e.g. a listed account and a saved one.
 *
 * @param <T> the item type
 */
public interface ItemComparator<T> {

    boolean isSameItem(T first, T second);
}
