package app.core.util.errors;

/**
 * Thrown when a switch meets a category (enum constant or type code) it has no branch for.
 */
public class UnknownCategoryException extends RuntimeException {

    public UnknownCategoryException(Object category) {
        super("Unknown category: " + category);
    }
}
