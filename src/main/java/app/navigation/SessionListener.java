package app.navigation;

/**
 * Interface for classes dealing with session listening.
 */
public interface SessionListener {

}
