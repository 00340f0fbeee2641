package app.core.data.store;

import java.io.Serializable;

/**
 * CacheToken holds the code of a category used to group cached entries.
 */
public class CacheToken implements Serializable {

    /**
     * This token is the key under which DataStore indexes messages and entries per category.
     */
    public final String token;

    public CacheToken(String token, String name) {
        this.token = token;
    }
}
