package app.core.api.request;

import api.request.PayeeRequest;
import app.model.payee.Payee;

/**
 * What the payments of one payee are read for: the request and the payee they belong to.
 */
public class PaymentParseContext {

    public final PayeeRequest request;
    public final Payee payee;

    public PaymentParseContext(PayeeRequest request, Payee payee) {
        this.request = request;
        this.payee = payee;
    }
}
