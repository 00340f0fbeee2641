package app.bank.client.model.calendar;

import java.io.Serializable;

/**
 * The amount limits of business payments, as the server's text: the user's, the business's and
 * the organization's limit (min, max, other) of ACH debits, ACH credits (edit) and wires.
 */
public class TransactionLimits implements Serializable {

    public String achMin;
    public String achMax;
    public String achOther;
    public String achEditMin;
    public String achEditMax;
    public String achEditOther;
    public String wireMin;
    public String wireMax;
    public String wireOther;
}
