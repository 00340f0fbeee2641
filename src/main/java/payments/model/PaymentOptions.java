/*
 * Serializable switches and choice lists for payments, filled by PaymentData from the options
 * JSON. It holds the flags, frequency lists, termination conditions, originating accounts and
 * accepted currencies. frequenciesFor picks the frequency choices shown for one payment.
 */
package payments.model;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;

import java.io.Serializable;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class PaymentOptions implements Serializable {
    public boolean payeeManagement;
    public boolean sameDayDebitEnabled;
    public boolean sameDayCreditEnabled;
    public boolean recurringWiresEnabled;
    public boolean recurringAchEnabled;
    public boolean achUnbalancedEnabled;
    public List<Frequency> recurringFrequencies; // recurring_frequencies
    /**
     * The one-time frequency from recurringFrequencies. otherFrequencies holds all the others, and
     * PaymentData fills both.
     */
    public Frequency defaultFrequency;
    public List<Frequency> otherFrequencies;
    public List<NavigationPolicy.TerminationType> terminateConditions;
    public List<OriginatingAccount> originatingAccounts;
    public List<Currency> currencies;
    /** Cutoff-time rules apply to the ACH / wire date windows (is_ach_cutoff_enabled, is_wire_cutoff_enabled). */
    public boolean achCutoffEnabled;
    public boolean wireCutoffEnabled;
    /** The chosen offset account is checked against its balance and limits (offset_account_must_be_valid). */
    public boolean offsetAccountMustBeValid;


    /**
     * A payment whose approval schedule is not one-time gets otherFrequencies. Any other payment
     * gets a one-element list holding defaultFrequency, which is [null] if none was parsed. When
     * approval is set, its frequency must be non-null here, unlike in Payment.updateEditable.
     */
    public List<Frequency> frequenciesFor(Payment p) {
        if (p.approval != null && !p.approval.frequency.oneTime) {
            return otherFrequencies;
        }
        return Collections.singletonList(defaultFrequency);
    }
}
