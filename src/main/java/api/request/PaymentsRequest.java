/*
 * Posts two payment services and stores what they return. load reads the c2cpayments body as a
 * JSON array of records. It resolves each payee through the PayeeDirectory and each source account
 * through the DataStore, then puts the whole list in the directory. execute reads the "payments"
 * value of internal_p2p and lets P2pRequest.loadPayments fill the PaymentsState, passing on this
 * request's own parameters. In both methods a failed reply leaves the stored data untouched, and
 * malformed JSON becomes an IllegalStateException.
 */
package api.request;

import api.request.params.RequestParams;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.payments.model.PaymentsState;
import app.ui.util.UiHelper;
import core.mobile.model.data.transfers.Payment;
import mobile.banking.model.data.c2c.PayeeDirectory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads payment lists: the customer-to-customer payments (c2cpayments) and the internal
 * person-to-person payments (internal_p2p).
 */
public class PaymentsRequest extends BaseRequest {

    public enum Type {
        LOAD_PAYMENTS
    }

    public enum Action {
        LOAD_PAYMENTS
    }

    public PaymentsRequest(RequestParams params) {
        super(params);
    }

    /**
     * Loads the customer-to-customer payments: [{"id", "date", "amount", "memo", "payee_id",
     * "from_account"}], newest first.
     */
    public ApiResponse2 load(PayeeDirectory directory, DataStore store, Type type) {
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("c2cpayments", AppState.getSessionParams(this)), true);
        if (response.isSuccess()) {
            try {
                // Here the body itself is the array, unlike internal_p2p, whose lists sit as JSON
                // text inside a reply value.
                JSONArray items = new JSONArray(response.getBody());
                List<Payment> payments = new ArrayList<>(items.length());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Payment.TransferRecord record = new Payment.TransferRecord();
                    // Each of "id", "date", "amount", "payee_id" and "from_account" is required,
                    // and a missing one throws and aborts the whole list. Only "memo" may be
                    // absent.
                    record.id = new AccountId(item.getString("id"));
                    record.date = DateFormatter.parse(item.getString("date"));
                    record.amount = MoneyParser.parse(item.getString("amount"));
                    record.memo = UiHelper.optStringOrNull(item, "memo");
                    record.payee = directory.findPayee(new AccountId(item.getString("payee_id")));
                    record.fromAccount = store.findByCode(item.getString("from_account"));
                    payments.add(record);
                }
                // The list is assigned only after every record has parsed, so a failure keeps the
                // previous list. loadOnDemand is turned off once a list is in place.
                directory.payments.items = payments;
                directory.payments.loadOnDemand = false;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }

    /** Loads the internal person-to-person payments into the state. */
    public ApiResponse2 execute(PaymentsState state, DataStore store, Action action) {
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("internal_p2p", AppState.getSessionParams(this)), true);
        if (response.isSuccess()) {
            try {
                JSONObject payments = new JSONObject(response.values.get("payments"));
                // A new P2pRequest built with the same source parameters does the parsing, so both
                // internal_p2p paths share one payment parser.
                new P2pRequest(parameters.source).loadPayments(state, store,
                        payments.getJSONArray("scheduledPayments"), payments.getJSONArray("historicalPayments"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response;
    }
}
