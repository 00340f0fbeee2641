/*
 * Reads the internal_p2p service into a PaymentsState. load posts the session parameters, takes
 * the reply's "payees" value as JSON text and hands its "payees" array to loadPayees, which
 * rebuilds both the payee list and the id lookup in state.payeeChanges. loadPayments turns two
 * payment arrays into the state's payment lists and resolves them through the state's payee and
 * account lookups. PaymentsRequest.execute calls loadPayments with the "payments" value of the
 * same service. Malformed JSON leaves load as an IllegalStateException.
 */
package api.request;

import api.request.params.RequestParams;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.data.json.JsonMapper;
import app.net.security.HttpHelper;
import app.payments.model.Payee;
import app.payments.model.PaymentsState;
import app.payments.model.ScheduledPayment;
import app.ui.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the internal person-to-person data (internal_p2p: payments, payees and account types).
 */
public class P2pRequest extends BaseRequest {

    public enum Mode {
        LOAD_PAYEES
    }

    public P2pRequest(RequestParams params) {
        super(params);
    }

    /** Loads the payees into the state. */
    public ApiResponse2 load(PaymentsState state, DataStore store, Mode mode) {
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("internal_p2p", AppState.getSessionParams(this)), true);
        if (response.isSuccess()) {
            try {
                // Only a successful reply is parsed. The payees arrive as JSON text inside the
                // reply values, so that text is parsed into an object first and its array is read
                // from it.
                JSONObject payees = new JSONObject(response.values.get("payees"));
                loadPayees(state, payees.getJSONArray("payees"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }

    /** Replaces the scheduled and the past payments of the state. */
    public void loadPayments(PaymentsState state, DataStore store, JSONArray scheduled, JSONArray historical) throws JSONException {
        // Both lists are parsed before either field is set, so a JSONException in either array
        // leaves the state's previous lists in place.
        List<ScheduledPayment> pending = JsonMapper.parseScheduledPayments(scheduled, state.payeeChanges, state.accountChanges, store.entryIndex);
        List<ScheduledPayment> past = JsonMapper.parseScheduledPayments(historical, state.payeeChanges, state.accountChanges, store.entryIndex);
        state.scheduledPayments = new BillPayState<>(pending);
        state.pendingPayments = new BillPayState<>(past);
    }

    /**
     * Replaces the payees of the state: [{"id", "firstName", "lastName", "nickname", "accountNumber",
     * "accountType"}].
     */
    public void loadPayees(PaymentsState state, JSONArray payees) throws JSONException {
        List<Payee> list = new ArrayList<>(payees.length());
        // The lookup is cleared before parsing starts. A missing "id", "firstName" or "lastName"
        // makes getString throw partway through, which leaves the lookup partly filled while
        // state.payees still holds the old list.
        state.payeeChanges.valuesByKey.clear();
        for (int i = 0; i < payees.length(); i++) {
            JSONObject item = payees.getJSONObject(i);
            Payee.PayeeImpl payee = new Payee.PayeeImpl();
            payee.id = new AccountId(item.getString("id"));
            payee.firstName = item.getString("firstName");
            payee.lastName = item.getString("lastName");
            payee.nickname = UiHelper.optStringOrNull(item, "nickname");
            payee.displayName = JsonMapper.parsePayeeName(item);
            payee.accountNumber = UiHelper.optStringOrNull(item, "accountNumber");
            String accountType = UiHelper.optStringOrNull(item, "accountType");
            // The "accountType" text is wrapped as an AccountId and looked up among the state's
            // accounts. An entry without a type gets no account.
            payee.account = accountType == null ? null : state.accountChanges.valuesByKey.get(new AccountId(accountType));
            payee.enabled = true;
            list.add(payee);
            state.payeeChanges.valuesByKey.put(payee.id, payee);
        }
        // The new list replaces state.payees only after every entry has parsed.
        state.payees = new BillPayState<>(list);
    }
}
