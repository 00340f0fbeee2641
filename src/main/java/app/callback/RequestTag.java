package app.callback;

/**
 * A request tag.
 */
public interface RequestTag {}
