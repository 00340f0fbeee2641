package stream;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * A few list operations in stream form: filter, then keep the first, then take the result.
 *
 * @param <T> the item type
 */
public class ListStream<T> {

    public final List<T> items;

    public ListStream(List<T> items) {
        this.items = items;
    }

    public static <T> ListStream<T> of(List<T> items) {
        return new ListStream<>(items);
    }

    /**
     * Keeps the items the predicate accepts, in order.
     */
    public ListStream<T> filter(Func1<? super T, Boolean> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.call(item)) {
                kept.add(item);
            }
        }
        return new ListStream<>(kept);
    }

    /**
     * Keeps only the first item, or nothing when there is none.
     */
    public ListStream<T> findFirst() {
        return new ListStream<>(items.isEmpty() ? new ArrayList<T>() : new ArrayList<>(items.subList(0, 1)));
    }

    public StreamResult<T> toResult() {
        return new StreamResult<>(items);
    }
}
