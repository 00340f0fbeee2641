/*
 * Fetches the account list for the RDC feature and turns it into AccountAdapter entries. On
 * success the JSON array body becomes a list that is both stored in the shared data store as a new
 * BillPayState and returned inside an ApiResponse; on failure the store is untouched and an empty
 * list is returned.
 */
package app.requests;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.model.transaction.AccountAdapter;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import lombok.SneakyThrows;

public class CustomAccountsRequest extends SamiCall {

	public CustomAccountsRequest() {
		super(3);
		this.timeoutMs = 104;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest request = new BasicRequest(key);
		final DataStore store = App.sharedInstance.appConfig;

		final Map<String, String> params = AppState.getSessionParams(request);
        // The feature value is constant, so this request takes no input from its caller.
        params.put("feature", "RDC");

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("getcustomaccounts", params), false);

		List<AccountAdapter> accounts;
		if (response.isSuccessful()) {
			// The body must be a JSON array, and a missing nickname or accountnumber in any
			// element throws; @SneakyThrows lets that JSONException out unchecked.
			final JSONArray accountsJson = new JSONArray(response.getBody());

			accounts = new ArrayList<>(accountsJson.length());


			for (int i=0; i<accountsJson.length(); i++) {
				final JSONObject accountJson = accountsJson.getJSONObject(i);

				final String nickname = accountJson.getString("nickname");
				final String accountNumber = accountJson.getString("accountnumber");
				final AccountAdapter account = new AccountAdapter(nickname, new AccountId(accountNumber));

				accounts.add(account);
			}

			// The store is replaced only after every element parses, so a partly built list is
			// never stored.
			store.calendarEvents = new BillPayState(accounts);
		}
		else {
			// An immutable empty list, so callers cannot add to the failure result.
			accounts = Collections.emptyList();
		}

		return new ApiResponse<>(response, accounts);
	}

}
