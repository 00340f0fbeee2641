/*
 * Holds an account's balances: primary and secondary slots, plus a map keyed by AccountId, and
 * iteration walks only that map.
 */
package e.f.f.j.account;

import app.bank.client.model.identity.AccountId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountMap implements Iterable<AccountBalance>, Serializable {
    public AccountBalance primary;
    public AccountBalance secondary;
    public Map<AccountId, AccountBalance> accounts = new HashMap<>();

    public AccountBalance getPrimary() {
        return primary;
    }

    public AccountBalance getSecondary() {
        return secondary;
    }

    public void addAccount(AccountBalance balance) {
        // A later balance with an equal type replaces the earlier one, and a null balance throws
        // NullPointerException.
        accounts.put(balance.type, balance);
    }

    @Override
    public Iterator<AccountBalance> iterator() {
        return accounts.values().iterator();
    }
}
