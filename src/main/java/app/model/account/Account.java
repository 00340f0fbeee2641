/*
 * Serializable holder of an account's name, enabled flag and currency.
 */
package app.model.account;

import java.io.Serializable;

public class Account implements Serializable {

    public String name;
    public boolean enabled;
    public String currency;
}
