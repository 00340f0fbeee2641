package app.idling;

import java.util.Comparator;

/**
 * Keeps the smallest of the values offered to it, by the given order (e.g. the lowest of several
 * amount limits collected from a stream).
 */
public class MinTracker<T extends Comparable<? super T>> {

    public final Comparator<? super T> comparator;
    /** The smallest value offered so far, or null before the first. */
    public T min;

    public MinTracker(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    public void offer(T value) {
        if (value != null && (min == null || comparator.compare(value, min) < 0)) {
            min = value;
        }
    }

    public T get() {
        return min;
    }
}
