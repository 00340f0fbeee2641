/*
 * Checked exception whose message names the absent required report fields.
 */
package mibi.report;

public class MissingFieldException extends Exception {
    public MissingFieldException(String message) {
        super(message);
    }
}
