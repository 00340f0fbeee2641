package app.core.api.model.billpay;

import java.io.Serializable;

/**
 * What the iPay calendar is asked for: the payee, the frequency and its parameters (JSON text).
 */
public class PaymentRequest implements Serializable {

    public final String payeeId;
    public final String recurringFrequency;
    public final String recurringParams;

    public PaymentRequest(String payeeId, String recurringFrequency, String recurringParams) {
        this.payeeId = payeeId;
        this.recurringFrequency = recurringFrequency;
        this.recurringParams = recurringParams;
    }
}
