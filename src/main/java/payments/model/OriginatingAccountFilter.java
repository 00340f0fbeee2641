/*
 * Splits a list of originating accounts by payment rail. The constructor works out once whether
 * any account allows ACH or wire, and originatingFor returns the matching subset for a
 * payment-method id. Each filter runs synchronously: an Observable pipeline is collected to a list
 * and read through a BlockingSingle. The static helpers classify a PaymentMethod by the same id
 * strings.
 */
package payments.model;

import rx.Observable;
import rx.singles.BlockingSingle;

import java.util.Collections;
import java.util.List;

public class OriginatingAccountFilter {
    public boolean hasWire;
    public boolean hasAch;
    public List<OriginatingAccount> originatingAccounts;

    public OriginatingAccountFilter(List<OriginatingAccount> originatingAccounts) {
        // A null list becomes an empty one, so the filters and originatingFor never see null;
        // hasAch and hasWire then come out false.
        this.originatingAccounts = originatingAccounts == null ? Collections.<OriginatingAccount> emptyList() : originatingAccounts;

        // Blocks until the filtered list is built; true when at least one account allows ACH. For
        // accounts [ACH only, wire only], both hasAch and hasWire end up true.
        hasAch = !((List) BlockingSingle.from(Observable.from(this.originatingAccounts).filter(AchUseEnabledGetter.INSTANCE).toList().toSingle()).value()).isEmpty();
        hasWire = !((List) BlockingSingle.from(Observable.from(this.originatingAccounts).filter(WireUseEnabledGetter.INSTANCE).toList().toSingle()).value()).isEmpty();
    }

    /**
     * "ACH" and "ACH_BATCH" give the ACH-enabled accounts, "Wire" and "I_Wire" the wire-enabled
     * ones, as a new list on each call; null or any other id gives an empty list.
     */
    public List<OriginatingAccount> originatingFor(String paymentMethodId) {
        if (paymentMethodId != null) {
            switch (paymentMethodId) {
                case "ACH":
                case "ACH_BATCH":
                    return (List) BlockingSingle.from(Observable.from(originatingAccounts).filter(AchUseEnabledGetter.INSTANCE).toList().toSingle()).value();
                case "Wire":
                case "I_Wire":
                    return (List) BlockingSingle.from(Observable.from(originatingAccounts).filter(WireUseEnabledGetter.INSTANCE).toList().toSingle()).value();
            }
        }
        return Collections.<OriginatingAccount> emptyList();
    }

    /**
     * pm and its id must be non-null; true for every id except the two ACH ones, so "Wire" yields
     * true.
     */
    public static Boolean isNotAch(PaymentMethod pm) {
        return !pm.id.value.equals("ACH") && !pm.id.value.equals("ACH_BATCH");
    }

    public static Boolean isNotWire(PaymentMethod pm) {
        return !pm.id.value.equals("Wire") && !pm.id.value.equals("I_Wire");
    }
}
