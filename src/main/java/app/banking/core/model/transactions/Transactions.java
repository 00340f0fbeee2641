package app.banking.core.model.transactions;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.model.transaction.DepositRecord;
import app.model.transactions.FilterOption;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of an account's transactions: {"transactions": [{"id", "date", "description", "amount"
 * (debits negative), "currency", "status", "pending", "attended", "has_image", "image_locked",
 * "check_image", "deposit_key"}], "has_more", "start_date", "end_date" (the range the account's transactions
 * cover), "transaction_types": [{"id", "label"}]}. Dates are MM/dd/yyyy.
 */
public class Transactions implements Serializable {

    public final String accountNumber;
    /** A later page of the same query. */
    public final boolean paginated;
    public boolean hasMore;
    public final List<DepositRecord> items = new ArrayList<>();
    /** The first day the account's transactions cover. */
    public Calendar credits;
    /** The last day the account's transactions cover. */
    public Calendar debits;
    /** The transaction types the account's transactions can be filtered by. */
    public final List<FilterOption> fees = new ArrayList<>();

    /** @param json the reply's message, or null when it holds no transactions */
    public Transactions(JSONObject json, boolean paginated, String accountNumber) throws JSONException {
        this.accountNumber = accountNumber;
        this.paginated = paginated;
        if (json == null) {
            return;
        }
        hasMore = json.optBoolean("has_more");
        credits = calendar(UiHelper.optStringOrNull(json, "start_date"));
        debits = calendar(UiHelper.optStringOrNull(json, "end_date"));
        JSONArray array = json.optJSONArray("transactions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DepositRecord record = new DepositRecord();
            record.id = item.getString("id");
            record.date = calendar(item.getString("date"));
            record.description = UiHelper.optStringOrNull(item, "description");
            record.amount = MoneyParser.parse(item.getString("amount"));
            record.currency = UiHelper.optStringOrNull(item, "currency");
            record.status = UiHelper.optStringOrNull(item, "status");
            record.pending = item.optBoolean("pending");
            record.attended = item.optBoolean("attended");
            record.hasAttachedImage = item.optBoolean("has_image");
            record.imageLocked = item.optBoolean("image_locked");
            record.checkImage = item.optString("check_image", "");
            record.depositKey = UiHelper.optStringOrNull(item, "deposit_key");
            items.add(record);
        }
        JSONArray types = json.optJSONArray("transaction_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            fees.add(new FilterOption(type.getString("id"), type.getString("label")));
        }
    }

    private static Calendar calendar(String text) {
        Date date = DateFormatter.parse(text);
        return date == null ? null : DateFormatter.toCalendar(date);
    }
}
