package stream.collect;

import java.util.ArrayList;
import java.util.List;

import stream.StreamResult;

/**
 * Collects a stream result into a new list.
 *
 * @param <T> the item type
 */
public class StreamCollector<T> {

    public final StreamResult<T> result;

    public StreamCollector(StreamResult<T> result) {
        this.result = result;
    }

    public List<?> collect() {
        return new ArrayList<>(result.items);
    }
}
