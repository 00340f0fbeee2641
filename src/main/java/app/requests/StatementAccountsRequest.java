/*
 * Posts the session parameters to the "statements" service. When the call succeeds, it parses the
 * body's "accounts" array into a SectionList and stores that list as a serializable extra on the
 * returned response.
 */
package app.requests;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.model.receipt.SectionList;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

/**
 * Fetches the accounts that have statements, each with the statements already listed for it.
 */
public class StatementAccountsRequest extends SamiCall<ApiResponse2> {

    public StatementAccountsRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("statements", sessionParams), false);
        if (response.isSuccess()) {
            SectionList list = new SectionList();
            list.sections = PaymentJsonParser.parseStatementAccounts(new JSONObject(response.getBody()).getJSONArray("accounts"));
            Bundle data = response.ensureExtras();
            data.putSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT_LIST", list);
        }
        return response;
    }
}
