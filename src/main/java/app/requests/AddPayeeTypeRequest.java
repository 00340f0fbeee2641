package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Starts adding a payee of the given type ("BILLPAY"). The server answers with the add-payee
 * e-form (code 203, shown by the e-form dialog); the final 200 of that form comes back under
 * call id 4, on which the bill pay screens reload their lists.
 */
public class AddPayeeTypeRequest extends SamiCall<ApiResponse2> {

    public final String payeeType;

    public AddPayeeTypeRequest(String payeeType) {
        super(4);
        this.payeeType = payeeType;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("payee_type", payeeType);
        return new ApiResponse2(HttpHelper.postJsonRequest("addpayee", sessionParams), true);
    }
}
