/*
 * Loads P2P payment data in one call. On success the response's payments, payees and options
 * values are each parsed as JSON; scheduled and historical payments and then payees go to the
 * P2pRequest loaders, which fill the shared PaymentsState, and an accountTypes option, when
 * present, replaces the state's account list and adds each account to the accountChanges map by
 * id. On failure the state is left unchanged.
 */
package app.requests;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import app.payments.model.Account;
import app.payments.model.PaymentsState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.P2pRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import lombok.SneakyThrows;

public class InternalP2pRequest extends SamiCall<ApiResponse2> {
    public InternalP2pRequest() {
        super(20);
        this.timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams key) {
        final P2pRequest request = new P2pRequest(key);
        final DataStore store = App.sharedInstance.appConfig;

        final PaymentsState paymentsState = store.journal;

        final Map<String, String> params = AppState.getSessionParams(request);
        // The data is read from response.values by key, not from getBody.
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("internal_p2p", params), true);

        if (response.isSuccessful()) {
            // Each of payments, payees and options must hold JSON object text, or building the
            // JSONObject throws and @SneakyThrows passes the error on unchecked.
            final JSONObject paymentsResponse = new JSONObject(response.values.get("payments"));

            // Payments are loaded before payees, and both loaders write into the same
            // paymentsState.
            request.loadPayments(paymentsState, store,
                    new JSONArray(paymentsResponse.get("scheduledPayments").toString()),
                    new JSONArray(paymentsResponse.get("historicalPayments").toString()));

            final JSONObject payeesResponse = new JSONObject(response.values.get("payees"));

            request.loadPayees(paymentsState, new JSONArray(payeesResponse.get("payees").toString()));

            final JSONObject optionsResponse = new JSONObject(response.values.get("options"));

            // Without accountTypes the account list and the accountChanges map keep their previous
            // contents.
            if (optionsResponse.has("accountTypes")) {
                final JSONArray accountTypes = new JSONArray(optionsResponse.get("accountTypes").toString());
                final List<Account> accounts = new ArrayList<>();

                for (int i = 0; i < accountTypes.length(); i++) {
                    final JSONObject accountType = accountTypes.getJSONObject(i);
                    // Each entry's value becomes the account id and its label the name, so {value:
                    // "A1", label: "Savings"} gives a SimpleAccount with id A1 named Savings.
                    final AccountId accountNumber = new AccountId(accountType.getString("value"));
                    final String accountName = accountType.getString("label");

                    accounts.add(new Account.SimpleAccount(accountNumber, accountName));
                }

                for (final Account account : accounts) {
                    // Entries are added or overwritten by id; accounts missing from this response
                    // stay in the map.
                    paymentsState.accountChanges.valuesByKey.put(account.getId(), account);
                }


                final List<Account> oldAccounts = paymentsState.accountList;
                // Clearing and refilling keeps the same list instance, so anything holding a
                // reference to accountList sees the new contents.
                oldAccounts.clear();
                oldAccounts.addAll(accounts);
            }
        }

        return response;
    }
}
