/*
 * Parses the full P2P service reply into payee and payment lists plus two security flags. The loop
 * guards leave a list empty when its array is absent.
 */
package app.core.data.model.p2p;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The full P2P payees and payments, as the fullp2ppayments service returns them.
 */
public class PayeeList implements Serializable {

    public final List<Payee> payees = new ArrayList<>();
    public final List<ParsedEntry> payments = new ArrayList<>();
    /** The same list as {@link #payments}. */
    public final List<ParsedEntry> entries = payments;
    public boolean questionEnabled;
    public boolean secretPhraseEnabled;

    public PayeeList() {
    }

    /**
     * Reads {payees[], payments[], security_question_enabled, secret_phrase_enabled}.
     */
    public PayeeList(JSONObject json) {
        // optJSONArray gives null for a missing or non-array key; the loop condition then stops
        // before the first pass.
        JSONArray payeeArray = json.optJSONArray("payees");
        for (int i = 0; payeeArray != null && i < payeeArray.length(); i++) {
            payees.add(new Payee(payeeArray.optJSONObject(i)));
        }
        JSONArray paymentArray = json.optJSONArray("payments");
        for (int i = 0; paymentArray != null && i < paymentArray.length(); i++) {
            payments.add(new ParsedEntry(paymentArray.optJSONObject(i)));
        }
        // optBoolean gives false when the key is absent.
        questionEnabled = json.optBoolean("security_question_enabled");
        secretPhraseEnabled = json.optBoolean("secret_phrase_enabled");
    }
}
