/*
 * Posts the session parameters to c2cpayees, then rebuilds the directory's account types and payee
 * list from the JSON in the reply's message. Account types are read first because each payee's
 * accounttype id is looked up among them. A failed reply is returned untouched. With LOAD_ALL, the
 * payments are then loaded through PaymentsRequest and that reply is returned instead.
 */
package app.core.api.request;

import api.request.BaseRequest;
import api.request.PaymentsRequest;
import api.request.params.RequestParams;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.ui.util.UiHelper;
import core.mobile.model.data.transfers.PayeeInfo;
import mobile.banking.model.data.c2c.AccountInfo;
import mobile.banking.model.data.c2c.PayeeDirectory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the customer-to-customer payees and account types (c2cpayees), and with LOAD_ALL the
 * payments too.
 */
public class DataLoadRequest extends BaseRequest {

    public enum LoadType {
        LOAD_ALL,
        LOAD_PAYEES
    }

    public DataLoadRequest(RequestParams params) {
        super(params);
    }

    /**
     * The reply's message: {"payees": [{"id", "nickname", "accountnumber" (masked), "accounttype"}],
     * "accounttypes": [{"id", "name"}]}.
     */
    public ApiResponse2 execute(PayeeDirectory directory, DataStore store, LoadType type) {
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("c2cpayees", AppState.getSessionParams(this)), true);
        // A failed reply leaves the directory as it was.
        if (!response.isSuccess()) {
            return response;
        }
        try {
            JSONObject body = new JSONObject(response.getBody());
            JSONArray types = body.getJSONArray("accounttypes");
            // Cleared first, so the list holds only this reply's types, in reply order.
            directory.accounts.clear();
            for (int i = 0; i < types.length(); i++) {
                JSONObject item = types.getJSONObject(i);
                directory.accounts.add(new AccountInfo(new AccountId(item.getString("id")), item.getString("name")));
            }
            JSONArray payees = body.getJSONArray("payees");
            List<PayeeInfo> list = new ArrayList<>(payees.length());
            for (int i = 0; i < payees.length(); i++) {
                JSONObject item = payees.getJSONObject(i);
                PayeeInfo.NewPayee payee = new PayeeInfo.NewPayee();
                // The id and nickname are required: getString throws on a missing key, which ends
                // the whole load.
                payee.accountId = new AccountId(item.getString("id"));
                payee.nickname = item.getString("nickname");
                payee.maskedNumber = UiHelper.optStringOrNull(item, "accountnumber");
                String accountType = UiHelper.optStringOrNull(item, "accounttype");
                // A type id that matches no account leaves accountType unset; if several accounts
                // share the id, the last one wins.
                for (AccountInfo account : directory.accounts) {
                    if (account.id.value.equals(accountType)) {
                        payee.accountType = account;
                    }
                }
                list.add(payee);
            }
            // The old payee list is replaced as a whole, and loadOnDemand is cleared.
            directory.payees.items = list;
            directory.payees.loadOnDemand = false;
        } catch (JSONException e) {
            // A malformed body surfaces as an unchecked exception, and account types already
            // rebuilt by then stay in the directory.
            throw new IllegalStateException(e);
        }
        if (type == LoadType.LOAD_ALL) {
            // The payments reply goes back to the caller, not the payee reply.
            return new PaymentsRequest(parameters.source).load(directory, store, PaymentsRequest.Type.LOAD_PAYMENTS);
        }
        return response;
    }
}
