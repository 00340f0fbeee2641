/*
 * AccountSummary that can return its picture-payment balance, as AccountDetails2 does from its
 * AccountMap.
 */
package e.f.f.j.account;

public interface HasPictureAccount extends AccountSummary {
    AccountBalance getPictureAccount();
}
