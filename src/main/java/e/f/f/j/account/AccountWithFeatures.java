/*
 * Extends AccountSummary with an account's product features, limits, termination types and
 * AccountId type, all supplied by AccountDetails2.
 */
package e.f.f.j.account;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.NavigationPolicy;
import app.bank.client.model.identity.AccountId;

import java.util.List;

public interface AccountWithFeatures extends AccountSummary {
    List<Named> getProductFeatures();

    List<Frequency> getLimits();

    List<NavigationPolicy.TerminationType> getRewardLevels();

    AccountId getType();
}
