package app.idling;

/**
 * Converts one value into another.
 */
public interface Converter<A, B> {

    B convert(A input);
}
