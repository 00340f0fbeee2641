package app.data;

/**
 * Marker interface.
 */
public interface CacheKey {
}
