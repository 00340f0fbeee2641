package app.core.api.model.billpay;

import java.io.Serializable;

/** An iPay payee (payeeInfo of billpayments). */
public class BillPayIpayPayee implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String nickname;
    public String accountNumber;
    public String accountIdFormatted;
    public String paymentMethod;

    public String getId() {
        return id;
    }

    /** The nickname when the payee has one, else its name. */
    public String getName() {
        return nickname != null && !nickname.isEmpty() ? nickname : name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
