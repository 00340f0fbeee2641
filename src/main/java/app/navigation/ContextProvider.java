package app.navigation;

/**
 * Interface for classes that provide a context.
 */
public interface ContextProvider {

}
