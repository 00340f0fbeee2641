package app.data.p2p;

import org.json.JSONObject;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.ui.util.UiHelper;
import e.f.f.j.account.AccountSummary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A standard P2P (member to member) payment: one being sent, or one of the p2ppayments history.
 */
public class P2pPayment implements Serializable {

    public final BigDecimal amount;
    public final String memo;
    /** What the payment is sent with as its description; the memo of a new payment. */
    public final String description;
    /** The p2ptype of a new payment. */
    public final String type;
    /** The account a new payment is sent from. */
    public AccountSummary fromAccount;
    public Payee payee;
    public String fromAccountName;
    public String payeeName;
    /** The same value as {@link #payeeName}. */
    public String toPayee;
    public Date date;

    public P2pPayment(BigDecimal amount, String memo, String type) {
        this.amount = amount;
        this.memo = memo;
        this.description = memo;
        this.type = type;
    }

    /**
     * Reads one entry of the p2ppayments history: {amount, fromaccount, payeename, date, memo,
     * description}.
     */
    public P2pPayment(JSONObject json) {
        this.amount = MoneyParser.parse(json.optString("amount", null));
        this.memo = UiHelper.optStringOrNull(json, "memo");
        this.description = json.optString("description", null);
        this.type = json.optString("p2ptype", null);
        this.fromAccountName = json.optString("fromaccount", null);
        this.payeeName = json.optString("payeename", null);
        this.toPayee = payeeName;
        String dateText = json.optString("date", null);
        this.date = dateText == null ? null : DateFormatter.parse(dateText);
    }
}
