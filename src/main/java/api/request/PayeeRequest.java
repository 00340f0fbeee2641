package api.request;

import api.request.params.RequestParams;
import app.model.payee.Payee;

import java.util.Map;

/**
 * The picture pay services of one payee.
 */
public class PayeeRequest extends BaseRequest {

    public PayeeRequest(RequestParams params) {
        super(params);
    }

    /** The session parameters with the payee's fields, as {@link PayeeParams#forPayee(Payee)}. */
    public Map<String, String> buildParams(Payee payee) {
        return new PayeeParams(parameters.source).forPayee(payee);
    }
}
