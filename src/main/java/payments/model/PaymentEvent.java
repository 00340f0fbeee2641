/*
 * Serializable entry in a payment's history: id, type, description and date.
 */
package payments.model;

import java.io.Serializable;
import java.util.Date;

public class PaymentEvent implements Serializable {
    public String id;
    public String type;
    public String description;
    public Date date;
}
