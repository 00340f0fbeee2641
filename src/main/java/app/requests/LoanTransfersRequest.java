package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.data.json.JsonMapper;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.loans.model.AccountEntry;
import app.loans.model.PaymentSetup;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the loan transfer setup (call id 1 of the loans dashboard) into
 * {@code appConfig.weatherState}: the loan accounts ({@code accounts}), the other (source)
 * accounts ({@code other_accounts}), the recurring and one-time transfers
 * ({@code recurring_transfers}, {@code onetime_transfers}, JsonMapper.parseTransfers format) and the
 * cancel options ({@code flags}: "next_occurrence", "series") and whether the screens skip the
 * loan/non-loan account filter ({@code skip_eligibility_filter}, off when absent). The payment types
 * are added by the screen on success.
 */
public class LoanTransfersRequest extends SamiCall<ApiResponse2> {

    public LoanTransfersRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("loan_transfers", requestParams), true);
        if (response.isSuccessful()) {
            try {
                App.sharedInstance.appConfig.weatherState = new BillPayState<>(parse(new JSONObject(response.getBody())));
            } catch (JSONException e) {
                response.code = 201;
            }
        }
        return response;
    }

    public static PaymentSetup parse(JSONObject body) throws JSONException {
        final PaymentSetup setup = new PaymentSetup();
        setup.accounts = body.has("accounts") ? JsonMapper.parseAccountSummaries(body.getJSONArray("accounts")) : new ArrayList<>();
        setup.otherAccounts = body.has("other_accounts") ? JsonMapper.parseAccountSummaries(body.getJSONArray("other_accounts")) : new ArrayList<>();
        setup.accountsById = new HashMap<>();
        setup.accountsByName = new HashMap<>();
        for (AccountEntry entry : setup.accounts) index(setup, entry);
        for (AccountEntry entry : setup.otherAccounts) index(setup, entry);
        setup.recurringBills = body.has("recurring_transfers") ? JsonMapper.parseTransfers(body.getJSONArray("recurring_transfers")) : new ArrayList<>();
        setup.oneTimeBills = body.has("onetime_transfers") ? JsonMapper.parseTransfers(body.getJSONArray("onetime_transfers")) : new ArrayList<>();
        setup.flags = new ArrayList<>();
        final JSONArray flags = body.optJSONArray("flags");
        for (int i = 0; flags != null && i < flags.length(); i++) setup.flags.add(flags.getString(i));
        setup.ready = body.optBoolean("skip_eligibility_filter");
        return setup;
    }

    private static void index(PaymentSetup setup, AccountEntry entry) {
        if (entry.accountNumber != null) {
            setup.accountsById.put(entry.accountNumber, entry);
            setup.accountsByName.put(entry.accountNumber, entry);
        }
    }
}
