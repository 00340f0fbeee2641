package e.f.f.j.account;

import android.content.Context;

import app.bank.client.model.identity.AccountId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

public class AccountBalance implements Serializable {
    public BigDecimal balance;
    public AccountId type;

    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Looks up the string resource holding the balance label for this account's type.
     * @param context The context used to resolve the resource
     * @return The resource id of the label, or 0 if none is defined
     */
    public int getBalanceLabelId(Context context) {
        // Builds the resource name from the type value, e.g. "transfers" gives
        // alias_transfers_balance_label_txt; Locale.US keeps the formatting independent of device
        // locale.
        String label = String.format(Locale.US, "alias_%s_balance_label_txt", type.value);
        return context.getResources().getIdentifier(label, "string", context.getPackageName());
    }

    /**
     * Fixed keys used to look up entries in AccountMap.accounts.
     */
    public static final class AccountCategory {
        public static final AccountId TRANSFERS = new AccountId("transfers");
        public static final AccountId PICTURE_PAYMENT = new AccountId("picturepay");
    }
}
