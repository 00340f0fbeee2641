/*
 * Serializable line item of a payment request: payee, amount, fee, credit flag and bookkeeping
 * tags. toString renders four of these fields as a small JSON object.
 */
package payments.model;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class PaymentItem implements Serializable {
    public String payeeName;
    public String payeeId;
    public BigDecimal amount;
    public BigDecimal fee;
    public boolean isCredit;
    public String memo;
    public String category;
    public String location;
    public String department;
    public String project;
    public String tag;
    public String invoiceNumber;
    public String createdBy;
    public String notes;
    public String referenceCode;
    public boolean sent = false;


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{\"payee_id\": ");
        b.append(JSONObject.quote(payeeId));
        b.append(", \"amount\": ");
        b.append(amount);
        b.append(", \"is_credit\": ");
        b.append(isCredit);
        b.append(", \"memo\": ");
        b.append(JSONObject.quote(memo));
        b.append("}");
        return b.toString();
    }
}
