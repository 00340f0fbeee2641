/*
 * Serializable first and last name of a payee's contact person.
 */
package payments.model;

import java.io.Serializable;

public class PayeeContact implements Serializable {
    public String lastName;
    public String firstName;
}
