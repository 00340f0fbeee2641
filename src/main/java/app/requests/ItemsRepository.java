package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import e.f.f.j.bills.Payee;

import java.util.Map;

/**
 * Opens an existing bill pay payee for editing. The server answers with the edit-payee e-form
 * (code 203); its final 200 comes back under call id 4, like {@link AddPayeeTypeRequest}, and the
 * bill pay screen reloads its lists.
 */
public class ItemsRepository extends SamiCall<ApiResponse2> {

    public final Payee payee;

    public ItemsRepository(Payee payee) {
        super(4);
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("payee_id", payee.payeeId);
        sessionParams.put("payee_type", "BILLPAY");
        return new ApiResponse2(HttpHelper.postJsonRequest("editpayee", sessionParams), true);
    }
}
