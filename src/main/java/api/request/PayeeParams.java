package api.request;

import api.request.params.RequestParams;
import app.data.AppState;
import app.model.payee.Payee;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of the picture pay payee services.
 */
public class PayeeParams extends BaseRequest {

    public PayeeParams(RequestParams params) {
        super(params);
    }

    /**
     * The session parameters with the payee's nickname, accountnumber, fromaccountnumber (of the chosen account) and
     * address (JSON text {street, unit, city, state, zip}).
     */
    public Map<String, String> forPayee(Payee payee) {
        Map<String, String> params = AppState.getSessionParams(this);
        params.put("nickname", payee.nickname);
        params.put("accountnumber", payee.accountNumber);
        params.put("fromaccountnumber", payee.fromAccount != null ? payee.fromAccount.getAccountNumber() : payee.fromAccountNumber);
        if (payee.address != null) {
            try {
                JSONObject address = new JSONObject();
                address.put("street", payee.address.street);
                address.put("unit", payee.address.unit);
                address.put("city", payee.address.city);
                address.put("state", payee.address.state);
                address.put("zip", payee.address.zipCode);
                params.put("address", address.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
