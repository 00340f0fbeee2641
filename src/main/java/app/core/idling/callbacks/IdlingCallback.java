package app.core.idling.callbacks;

/**
 * Marks objects that resolve app resources.
 */
public interface IdlingCallback {
}
