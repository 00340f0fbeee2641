/*
 * Posts to retailpayments and, on success, stores two things: a PaymentData built from the whole
 * body in appConfig.sessions, and the tax authorities and tax forms in the clientConfig, which is
 * cast to ClientConfig.TaxSettings. The sessions value is set and its stale flag cleared before
 * the tax lists are read. A later JSON error therefore leaves the new sessions data in place, with
 * the tax lists only partly filled, and the error is rethrown unchecked. A failed call changes
 * nothing.
 */
package app.requests;

import com.dortevik.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import app.bank.client.model.identity.AccountId;
import app.model.bill.BillDetailsParser;
import core.app.data.config.ClientConfig;
import e.f.f.j.billpay.Named;
import payments.model.PaymentData;

/**
 * Loads the business payments (Retail Plus) data: options, methods, payees, batches and payments.
 * It is cached in the data store's sessions holder; the tax payment form's choices in its clientConfig.
 */
public class RetailPaymentsRequest extends SamiCall<ApiResponse2> {

    public RetailPaymentsRequest() {
        super(3310);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("retailpayments", requestParams), false);
        if (response.isSuccessful()) {
            try {
                JSONObject body = new JSONObject(response.getBody());
                App.sharedInstance.appConfig.sessions.value = new PaymentData(body);
                // Clearing stale marks the just-stored PaymentData as current.
                App.sharedInstance.appConfig.sessions.stale = false;
                // The tax payment form's choices: tax_authorities [{id, name}] and tax_forms.
                ClientConfig.TaxSettings tax = (ClientConfig.TaxSettings) App.sharedInstance.appConfig.clientConfig;
                // Both lists are replaced with new empty ones, so choices from an earlier load are
                // dropped even when the reply has no tax arrays.
                tax.jurisdictions = new ArrayList<>();
                tax.formTypes = new ArrayList<>();
                JSONArray authorities = body.optJSONArray("tax_authorities");
                for (int i = 0; authorities != null && i < authorities.length(); i++) {
                    Named.NamedImpl authority = new Named.NamedImpl();
                    // getString requires id and name on each authority; either one missing ends
                    // the parse with an exception.
                    authority.identifier = new AccountId(authorities.getJSONObject(i).getString("id"));
                    authority.label = authorities.getJSONObject(i).getString("name");
                    tax.jurisdictions.add(authority);
                }
                JSONArray forms = body.optJSONArray("tax_forms");
                for (int i = 0; forms != null && i < forms.length(); i++) {
                    // Each form is converted by BillDetailsParser.fromJson in the reply's order.
                    tax.formTypes.add(BillDetailsParser.fromJson(forms.getJSONObject(i)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
