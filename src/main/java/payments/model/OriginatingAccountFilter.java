package payments.model;

import j.e_2;
import j.u.a_2;

import java.util.Collections;
import java.util.List;

/**
 * hasAch and hasWire are computed once in the constructor and are not recomputed when the list
 * changes.
 */
public class OriginatingAccountFilter {
    public boolean hasWire;
    public boolean hasAch;
    public List<OriginatingAccount> originatingAccounts;

    public OriginatingAccountFilter(List<OriginatingAccount> originatingAccounts) {
        // A null list becomes an immutable empty list, so the lookups below never see null.
        this.originatingAccounts = originatingAccounts == null ? Collections.<OriginatingAccount> emptyList() : originatingAccounts;

        // The chain is built with AchUseEnabledGetter, which reads achUseEnabled; hasAch is true
        // when its result is non-empty.
        hasAch = !((List) new a_2<>(e_2.a(this.originatingAccounts).b(AchUseEnabledGetter.INSTANCE).h().i()).a()).isEmpty();
        // Same as above, using wireUseEnabled.
        hasWire = !((List) new a_2<>(e_2.a(this.originatingAccounts).b(WireUseEnabledGetter.INSTANCE).h().i()).a()).isEmpty();
    }

    /**
     * "ACH" and "ACH_BATCH" share the ACH getter; "Wire" and "I_Wire" share the wire getter.
     */
    public List<OriginatingAccount> originatingFor(String paymentMethodId) {
        if (paymentMethodId != null) {
            switch (paymentMethodId) {
                case "ACH":
                case "ACH_BATCH":
                    return (List) new a_2<>(e_2.a(originatingAccounts).b(AchUseEnabledGetter.INSTANCE).h().i()).a();
                case "Wire":
                case "I_Wire":
                    return (List) new a_2<>(e_2.a(originatingAccounts).b(WireUseEnabledGetter.INSTANCE).h().i()).a();
            }
        }
        // A null or unrecognised method id yields an immutable empty list.
        return Collections.<OriginatingAccount> emptyList();
    }

    public static Boolean isNotAch(PaymentMethod pm) {
        // pm.id must be non-null; both ACH ids count as ACH.
        return !pm.id.value.equals("ACH") && !pm.id.value.equals("ACH_BATCH");
    }

    public static Boolean isNotWire(PaymentMethod pm) {
        return !pm.id.value.equals("Wire") && !pm.id.value.equals("I_Wire");
    }
}
