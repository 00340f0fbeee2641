/*
 * Serializable payment request or batch with identifiers, status, amount, fee, a currency code
 * string and its line items; Payee copies reference and description from it.
 */
package payments.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentRequest implements Serializable {
    public String paymentId;
    public String reference;
    public String type;
    public String status;
    public String description;
    public BigDecimal amount;
    public BigDecimal fee;
    public String currency;
    public List<PaymentItem> lineItems;
}
