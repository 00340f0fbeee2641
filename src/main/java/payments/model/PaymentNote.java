/*
 * Serializable description and code pair, used as a payee's address field.
 */
package payments.model;

import java.io.Serializable;

public class PaymentNote implements Serializable {
    public String description;
    public String code;
}
