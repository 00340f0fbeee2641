package app.idling.mapping.converter;

/**
 * Converts one object into another.
 *
 * @param <I> the input type
 * @param <O> the output type
 * @param <E> the failure the conversion may report
 */
public interface ObjectConverter<I, O, E extends Throwable> {

    O convert(I input);
}
