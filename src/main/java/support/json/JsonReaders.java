package support.json;

import app.bank.client.model.identity.AccountId;
import app.core.util.format.MoneyParser;
import e.f.f.j.account.AccountBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers of small JSON records of the accounts reply.
 */
public final class JsonReaders {

    private JsonReaders() {
    }

    /**
     * Reads one entry of an account's "balances": {"type": "available", "balance4calculation": "12.34"}.
     * The type names the balance label alias_&lt;type&gt;_balance_label_txt. Null for a null entry.
     */
    public static AccountBalance readBalance(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AccountBalance balance = new AccountBalance();
        balance.type = new AccountId(json.getString("type"));
        balance.balance = MoneyParser.parse(json.getString("balance4calculation"));
        return balance;
    }
}
