package core.banking.data.model.transfers;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An external account set up for account-to-account transfers. A new one is activated with the
 * two trial deposit amounts.
 */
public class Payee implements Serializable {

    public final String alias;
    public final String accountNumber;
    public final String status;
    public final String detail;
    public final boolean activatable;
    /** With the account number, what names the account when it is deleted. */
    public final String routingNumber;
    public final String accountType;

    /**
     * Reads {alias, accountnumber, status, detail, is_activatable, routingnumber, accounttype}.
     */
    public Payee(JSONObject json) {
        alias = json.optString("alias", null);
        accountNumber = json.optString("accountnumber", null);
        status = json.optString("status", null);
        detail = json.optString("detail", null);
        activatable = json.optBoolean("is_activatable");
        routingNumber = json.optString("routingnumber", null);
        accountType = json.optString("accounttype", null);
    }
}
