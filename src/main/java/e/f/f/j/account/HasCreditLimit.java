/*
 * Exposes an account's credit limit as a BigDecimal; AccountDetails2 implements it.
 */
package e.f.f.j.account;

import java.math.BigDecimal;

public interface HasCreditLimit {
    BigDecimal getCreditLimit();
}
