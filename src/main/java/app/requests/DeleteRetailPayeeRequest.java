/*
 * Deletes a retail payee by posting its requestName as "payee_id", together with the session
 * parameters, to the "deleteretailpayee" operation. The reply is wrapped and returned without
 * parsing the body.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import payments.model.Payee;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class DeleteRetailPayeeRequest extends SamiCall<ApiResponse2>
{
    public final Payee payee;

    public DeleteRetailPayeeRequest(Payee payee)
    {
        super(17);

        timeoutMs = 102;

        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final BasicRequest cpr = new BasicRequest(requestParams);

        final Map<String, String> params = AppState.getSessionParams(cpr);

        // payee is dereferenced here, so a null payee passed to the constructor fails only when
        // the call runs, not when the request is built.
        params.put("payee_id", payee.requestName);

        final Map<String, String> json = HttpHelper.postJsonRequest("deleteretailpayee", params);

        return new ApiResponse2(json, true);
    }
}
