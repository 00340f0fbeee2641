package core.model.transfers;

import org.json.JSONObject;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An account-to-account transfer: one being created or edited, or one of the a2atransfers list.
 */
public class Transfer implements Serializable {

    public String id;
    /** The id of the schedule a recurring transfer belongs to. */
    public String scheduledTransferId;
    public AccountLabels fromAccount;
    public AccountLabels toAccount;
    public String fromAccountName;
    public String fromAccountId;
    public String toAccountName;
    /** Shown when the from account is not one of the listed accounts. */
    public String fromLabel;
    public String toLabel;
    public BigDecimal amount;
    public String memo;
    public Date startDate;
    public Date executionDate;
    public BigDecimal fee;
    /** The id of the transfer's frequency; "OneTime" for a single transfer. */
    public String frequencyId;
    public int occurrences;
    /** The number of occurrences as the server words it. */
    public String occurrenceText;
    public ServiceType serviceType;
    public String confirmationNumber;
    public String status;
    public boolean editable;
    public boolean pending;

    public Transfer() {
    }

    /**
     * Reads {id, schedule_id, from_account{..}, to_account{..}, from_label, to_label, amount, memo,
     * start_date, execution_date, fee, frequency_id, occurrences, occurrences_text, service_type,
     * confirmation_number, status, is_editable, is_pending}.
     */
    public Transfer(JSONObject json) {
        id = json.optString("id", null);
        scheduledTransferId = json.optString("schedule_id", null);
        JSONObject from = json.optJSONObject("from_account");
        fromAccount = from == null ? null : new AccountLabels(from);
        JSONObject to = json.optJSONObject("to_account");
        toAccount = to == null ? null : new AccountLabels(to);
        fromAccountName = fromAccount == null ? null : fromAccount.toString();
        fromAccountId = fromAccount == null ? null : fromAccount.accountId;
        toAccountName = toAccount == null ? null : toAccount.toString();
        fromLabel = json.optString("from_label", null);
        toLabel = json.optString("to_label", null);
        amount = MoneyParser.parse(json.optString("amount", null));
        memo = UiHelper.optStringOrNull(json, "memo");
        startDate = parseDate(json.optString("start_date", null));
        executionDate = parseDate(json.optString("execution_date", null));
        fee = MoneyParser.parse(json.optString("fee", null));
        frequencyId = json.optString("frequency_id", null);
        occurrences = json.optInt("occurrences");
        occurrenceText = json.optString("occurrences_text", null);
        serviceType = ServiceType.fromCode(json.optString("service_type", null));
        confirmationNumber = json.optString("confirmation_number", null);
        status = json.optString("status", null);
        editable = json.optBoolean("is_editable");
        pending = json.optBoolean("is_pending");
    }

    public static Date parseDate(String text) {
        return text == null ? null : DateFormatter.parse(text);
    }
}
