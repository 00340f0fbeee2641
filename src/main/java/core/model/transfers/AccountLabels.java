package core.model.transfers;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An account that takes part in account-to-account transfers: one of the user's own accounts, or
 * an external account at another institution.
 */
public class AccountLabels implements Serializable {

    public String nickname;
    public String institutionName;
    /** The account number as it is shown. */
    public String number;
    public String accountName;
    public String accountId;
    public String accountNumber;
    public String routingNumber;
    public String accountType;
    public boolean external;

    public AccountLabels() {
    }

    /**
     * Reads {nickname, institution_name, number, account_name, account_id, accountnumber,
     * routingnumber, accounttype, is_external}.
     */
    public AccountLabels(JSONObject json) {
        nickname = json.optString("nickname", null);
        institutionName = json.optString("institution_name", null);
        number = json.optString("number", null);
        accountName = json.optString("account_name", null);
        accountId = json.optString("account_id", null);
        accountNumber = json.optString("accountnumber", null);
        routingNumber = json.optString("routingnumber", null);
        accountType = json.optString("accounttype", null);
        external = json.optBoolean("is_external");
    }

    /**
     * The nickname, or the institution name when there is none, followed by the shown number; empty
     * when the account has none of them.
     */
    @Override
    public String toString() {
        String name = nickname != null && !nickname.isEmpty() ? nickname : institutionName;
        StringBuilder label = new StringBuilder(name != null ? name : "");
        if (number != null && !number.isEmpty()) {
            label.append(label.length() > 0 ? " " : "").append(number);
        }
        return label.toString();
    }
}
