package app.core.data.model.p2p;

import org.json.JSONObject;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.ui.util.UiHelper;
import e.f.f.j.account.AccountSummary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A full P2P payment or request, either built on the create screen or read from the payment list.
 */
public class ParsedEntry implements Serializable {

    public enum Direction {
        SEND,
        RECEIVE
    }

    public String id;
    public BigDecimal amount;
    public AccountSummary account;
    public Direction direction;
    public RecipientType transferMethod;
    public Payee payee;
    /** Shown as the title when the entry has no payee. */
    public String fallbackName;
    public String memo;
    public String note;
    public Date date;
    public BigDecimal fee;
    public boolean pending;
    public boolean cancelable;
    /** The same value as {@link #cancelable}. */
    public boolean cancellable;
    public boolean secretPhraseEnabled;
    public String secretPhrase;
    public boolean securityQuestionEnabled;
    public String securityQuestion;
    public String securityResponse;

    public ParsedEntry() {
    }

    /**
     * Reads one entry of the fullp2ppayments list: {id, amount, direction (SEND/RECEIVE),
     * transfer_method (EMAIL/PHONE), payee{..} or payee_name, memo, note, date, fee, pending,
     * cancellable, secret_phrase, security_question, security_response}.
     */
    public ParsedEntry(JSONObject json) {
        id = json.optString("id", null);
        amount = MoneyParser.parse(json.optString("amount", null));
        direction = Direction.valueOf(json.optString("direction", Direction.SEND.name()));
        transferMethod = RecipientType.valueOf(json.optString("transfer_method", RecipientType.EMAIL.name()));
        JSONObject payeeJson = json.optJSONObject("payee");
        payee = payeeJson == null ? null : new Payee(payeeJson);
        fallbackName = json.optString("payee_name", null);
        memo = UiHelper.optStringOrNull(json, "memo");
        note = json.optString("note", null);
        String dateText = json.optString("date", null);
        date = dateText == null ? null : DateFormatter.parse(dateText);
        fee = MoneyParser.parse(json.optString("fee", null));
        pending = json.optBoolean("pending");
        cancelable = json.optBoolean("cancellable");
        cancellable = cancelable;
        secretPhrase = json.optString("secret_phrase", null);
        secretPhraseEnabled = secretPhrase != null;
        securityQuestion = json.optString("security_question", null);
        securityResponse = json.optString("security_response", null);
    }
}
