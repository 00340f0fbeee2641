/*
 * Serializable holder of two strings, first and second, with no rules of its own.
 */
package e.f.f.j.account;

import java.io.Serializable;

public class AccountPair implements Serializable {
    public String first;
    public String second;
}
