package app.data;

import app.bank.client.model.identity.AccountId;

import java.util.HashMap;
import java.util.Map;

/**
 * A store which maintains a distinct instance of T per {@link AccountId}.
 *
 * @param <T> The type being stored.
 */
public final class KeyedStore<T> {

    /** The stored values, keyed by {@link AccountId}. */
    public final Map<AccountId, T> valuesByKey = new HashMap<AccountId, T>();

    /**
     * Obtains the object of type T for the given {@code key}, if it's available.
     *
     * @param key The account to look up.
     *
     * @return The T value or null if unknown.
     */
    public T get(AccountId key) {
        // Null means either that no entry exists for the key or that the entry holds null; callers
        // cannot tell which.
        return valuesByKey.get(key);
    }
}
