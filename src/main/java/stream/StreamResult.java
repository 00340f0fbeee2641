package stream;

import java.util.List;

/**
 * The items a stream ended with.
 *
 * @param <T> the item type
 */
public class StreamResult<T> {

    public final List<T> items;

    public StreamResult(List<T> items) {
        this.items = items;
    }
}
