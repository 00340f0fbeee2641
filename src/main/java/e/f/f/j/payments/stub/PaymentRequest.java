package e.f.f.j.payments.stub;

/**
 * A payment as a payer stub is made from.
 */
public class PaymentRequest {

    public String amount;
}
