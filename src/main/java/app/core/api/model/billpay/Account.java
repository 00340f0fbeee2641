package app.core.api.model.billpay;

import java.io.Serializable;

/** An iPay funding account (acctInfo of billpayments). */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    public String internalId;
    public String nickname;
    public String accountNumber;
    public String accountIdFormatted;

    @Override
    public String toString() {
        return nickname + " " + accountIdFormatted;
    }
}
