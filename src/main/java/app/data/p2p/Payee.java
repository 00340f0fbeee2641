package app.data.p2p;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A standard P2P payee (the p2ppayees service).
 */
public class Payee implements Serializable {

    public final String id;
    public final String name;
    /** The same value as {@link #name}: the payee's last name, as the payment is sent with it. */
    public final String lastName;
    public final String accountType;
    public final String email;
    public final String alias;
    public final String accountNumber;

    public Payee(String id, String name, String accountType, String email) {
        this.id = id;
        this.name = name;
        this.lastName = name;
        this.accountType = accountType;
        this.email = email;
        this.alias = null;
        this.accountNumber = id;
    }

    /**
     * Reads {id, name, accounttype, email, alias, accountnumber}.
     */
    public Payee(JSONObject json) {
        this.id = json.optString("id", null);
        this.name = json.optString("name", null);
        this.lastName = name;
        this.accountType = json.optString("accounttype", null);
        this.email = json.optString("email", null);
        this.alias = json.optString("alias", null);
        this.accountNumber = json.optString("accountnumber", id);
    }

    /** The payee's name, as list rows show it. */
    @Override
    public String toString() {
        return name;
    }
}
