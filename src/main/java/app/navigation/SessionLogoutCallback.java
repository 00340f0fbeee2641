package app.navigation;

/**
 * Interface for classes dealing with the logout and session invalidation process.
 */
public interface SessionLogoutCallback {

}
