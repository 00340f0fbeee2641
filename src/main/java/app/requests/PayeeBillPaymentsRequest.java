/*
 * Loads the scheduled and past bill payments for one payee and writes them onto that same Payee
 * object. The payee is then returned in an ObjectResponse and, on success, also stored in the
 * response's Bundle. The withDetails flag is passed to the payment parser for both lists. Because
 * the payee is changed in place, any other holder of that Payee sees the new lists.
 */
package app.requests;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.model.payee.Payee;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import app.core.api.request.PaymentParseContext;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;
import shared.parsing.JsonParsers;

public class PayeeBillPaymentsRequest extends SamiCall
{
    public final Payee payee;

    public boolean withDetails;

    public PayeeBillPaymentsRequest(Payee payee, boolean withDetails)
    {
        super(15);

        this.payee = payee;

        this.withDetails = withDetails;

        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        JSONObject jsobj = null;

        final PayeeRequest pr = new PayeeRequest(requestParams);

        final Map<String, String> params = AppState.getSessionParams(pr);

        params.put("payee_id", payee.id);

        final Map<String, String> json = HttpHelper.postJsonRequest("ppbillpayments_bypayee", params);

        response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            // An empty successful body leaves the payee's lists and loaded flag as they were, but
            // the payee is still put into the bundle.
            if (!response.getBody().isEmpty())
            {
                jsobj = new JSONObject(response.getBody());

                PaymentParseContext pctx = new PaymentParseContext(pr, payee);

                // An absent or JSON-null list becomes an empty ArrayList, so after parsing neither
                // list is null.
                payee.scheduledPayments = jsobj.isNull("scheduledpayments") ? new ArrayList<>() : JsonParsers.parsePayments(jsobj.getJSONArray("scheduledpayments"), withDetails, pctx);

                payee.historyPayments = jsobj.isNull("historypayments") ? new ArrayList<>() : JsonParsers.parsePayments(jsobj.getJSONArray("historypayments"), withDetails, pctx);

                payee.loaded = true;
            }

            response.getBundle().putSerializable("com.dortevik.intent.extra.PAYEE", payee);
        }

        return new ObjectResponse<>(response, payee);
    }
}
