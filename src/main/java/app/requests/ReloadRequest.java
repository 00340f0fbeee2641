/*
 * Posts to approvals and keeps the parsed pending transactions in appConfig.branches. Because
 * parse is public and static, it can turn a reply body into a TransactionList without making the
 * call. On success, a body that fails to parse is replaced by an empty TransactionList rather than
 * raised, so the screen gets an empty list instead of an error. A failed call leaves branches
 * untouched.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.net.security.HttpHelper;
import app.ui.util.UiHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import e.f.f.j.transaction.KeyValue;
import e.f.f.j.transaction.Transaction;
import e.f.f.j.transaction.TransactionList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the transactions pending approval (call id 1 of the approvals screen) into
 * {@code appConfig.branches}. Message: {@code {"group_id", "approvals": [{date, description,
 * amount, fee, total, status, type, reference_id, actions: [{key, label}]}]}}; the actions are the
 * row's menu entries (first approve, last reject).
 */
public class ReloadRequest extends SamiCall<ApiResponse2> {

    public ReloadRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("approvals", requestParams), true);
        if (response.isSuccessful()) {
            try {
                // A successful reply replaces the whole cached list rather than merging it with
                // earlier data.
                App.sharedInstance.appConfig.branches = new BillPayState<>(parse(new JSONObject(response.getBody())));
            } catch (JSONException e) {
                // An empty TransactionList stands in for a body that fails to parse; the response
                // is still returned as successful.
                App.sharedInstance.appConfig.branches = new BillPayState<>(new TransactionList());
            }
        }
        return response;
    }

    /**
     * Builds one Transaction per approvals element, keeping the reply's order. A missing approvals
     * array gives an empty list that still carries group_id.
     */
    public static TransactionList parse(JSONObject body) throws JSONException {
        final List<Transaction> transactions = new ArrayList<>();
        final JSONArray array = body.optJSONArray("approvals");
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject item = array.getJSONObject(i);
            final Transaction transaction = new Transaction();
            final String date = UiHelper.optStringOrNull(item, "date");
            // A missing date leaves transaction.date null, and so does a date DateFormatter.parse
            // returns null for; only a parsed date is converted to a Calendar.
            final Date parsed = date == null ? null : DateFormatter.parse(date);
            transaction.date = parsed == null ? null : DateFormatter.toCalendar(parsed);
            transaction.description = UiHelper.optStringOrNull(item, "description");
            // A missing amount or fee is parsed from "0".
            transaction.amount = MoneyParser.parse(item.optString("amount", "0"));
            transaction.fee = MoneyParser.parse(item.optString("fee", "0"));
            // When total is missing, the amount string is used instead, and "0" when both are
            // missing: {amount: "12.50", fee: "1.00"} gives a total of 12.50, not 13.50.
            transaction.total = MoneyParser.parse(item.optString("total", item.optString("amount", "0")));
            transaction.status = UiHelper.optStringOrNull(item, "status");
            transaction.type = UiHelper.optStringOrNull(item, "type");
            transaction.referenceId = UiHelper.optStringOrNull(item, "reference_id");
            transaction.items = new ArrayList<>();
            final JSONArray actions = item.optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                final JSONObject action = actions.getJSONObject(j);
                // getString requires both key and label. An action missing either throws, which
                // fails the whole parse, so buildResult stores an empty list.
                transaction.items.add(new KeyValue(action.getString("key"), action.getString("label")));
            }
            transactions.add(transaction);
        }
        return new TransactionList(UiHelper.optStringOrNull(body, "group_id"), transactions);
    }
}
