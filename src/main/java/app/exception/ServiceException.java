/*
 * Checked exception built from an integer id and a message text.
 */
package app.exception;

public class ServiceException extends Exception {

    public ServiceException(int id, String message) {
        super(message);
    }
}
