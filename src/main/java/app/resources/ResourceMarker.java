package app.resources;

/**
 * Marker interface.
 */
public interface ResourceMarker {
}
