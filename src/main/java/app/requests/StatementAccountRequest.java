/*
 * Fetches the statement accounts from the statements endpoint and picks the one whose description
 * equals the requested account number. The match is put in a new bundle assigned to the response
 * extras; when nothing matches, the stored value is null. On failure the extras are left untouched
 * and the response is returned as is.
 */
package app.requests;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.model.receipt.Section;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class StatementAccountRequest extends SamiCall<ApiResponse2>
{
    public final String accountNumber;

	/**
	 * Looks up the statement account for the given account number.
	 */
    public StatementAccountRequest(String accountNumber) {
        super(2);

        this.accountNumber = accountNumber;
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams params)
    {
        BasicRequest context = new BasicRequest(params);

        Map<String, String> sessionParams = AppState.getSessionParams(context);
        sessionParams.put("accountnumber", accountNumber);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("statements", sessionParams), false);

        if (response.isSuccess())
        {
            Bundle data = new Bundle();
            JSONObject json = new JSONObject(response.getBody());

            // getJSONArray throws if "accounts" is missing, and SneakyThrows rethrows that
            // exception without declaring it.
            JSONArray accountsJson = json.getJSONArray("accounts");

            // Find the statement account in the supplied list
            List<Section> statementAccounts = PaymentJsonParser.parseStatementAccounts(accountsJson);
            Section statementAccount = null;

            for (Section account : statementAccounts)
            {
                // The first match wins; each account's description must be non-null or equals
                // throws NullPointerException.
                if (account.description.equals(accountNumber))
                {
                    statementAccount = account;
                    break;
                }
            }

            // A null statementAccount is still stored, so callers read null from this extra when
            // no account matched.
            data.putSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT", statementAccount);
            response.extras = data;
        }
        return response;
    }
}
