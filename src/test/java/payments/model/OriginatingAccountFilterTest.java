/*
 * OriginatingAccountFilter takes a list of OriginatingAccount, or null, and reports through hasAch
 * and hasWire whether any account allows each kind of use. originatingFor maps a payment method id
 * to the accounts enabled for its kind, keeping their input order. The static isNotAch and
 * isNotWire tests sort PaymentMethod values by the same id families.
 */
package payments.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bank.client.model.identity.AccountId;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Business payments: the originating ids each payment method may use, and the methods offered at all. */
public class OriginatingAccountFilterTest {

    private static OriginatingAccount origin(String id, boolean ach, boolean wire) {
        OriginatingAccount origin = new OriginatingAccount();
        origin.id = new AccountId(id);
        origin.name = id;
        origin.achUseEnabled = ach;
        origin.wireUseEnabled = wire;
        return origin;
    }

    private static PaymentMethod method(String id) {
        PaymentMethod method = new PaymentMethod();
        method.setIdString(id);
        return method;
    }

    @Test
    public void methodsGetTheIdsEnabledForThem() {
        OriginatingAccount both = origin("O1", true, true);
        OriginatingAccount achOnly = origin("O2", true, false);
        OriginatingAccount wireOnly = origin("O3", false, true);
        // O1 has both flags, so it appears in the ACH list and the wire list alike, ahead of the
        // others as in the input.
        OriginatingAccountFilter filter = new OriginatingAccountFilter(Arrays.asList(both, achOnly, wireOnly));
        assertTrue(filter.hasAch && filter.hasWire);
        assertEquals(Arrays.asList(both, achOnly), filter.originatingFor("ACH"));
        // ACH_BATCH takes the ACH accounts and I_Wire takes the wire ones.
        assertEquals(Arrays.asList(both, achOnly), filter.originatingFor("ACH_BATCH"));
        assertEquals(Arrays.asList(both, wireOnly), filter.originatingFor("I_Wire"));
        // An unknown id or a null one gives an empty list rather than an exception.
        assertTrue(filter.originatingFor("TAX").isEmpty());
        assertTrue(filter.originatingFor(null).isEmpty());
    }

    @Test
    public void methodsWithoutAnyIdAreNotOffered() {
        OriginatingAccountFilter achOnly = new OriginatingAccountFilter(Collections.singletonList(origin("O2", true, false)));
        assertTrue(achOnly.hasAch);
        assertFalse(achOnly.hasWire);
        // A null list is accepted: both flags are false and every lookup is empty.
        OriginatingAccountFilter none = new OriginatingAccountFilter(null);
        assertFalse(none.hasAch || none.hasWire);
        assertTrue(none.originatingFor("Wire").isEmpty());
        // The filters FenbeRiaCreatePayment applies to the methods when an id kind is missing.
        assertFalse(OriginatingAccountFilter.isNotAch(method("ACH_BATCH")));
        assertTrue(OriginatingAccountFilter.isNotAch(method("Wire")));
        assertFalse(OriginatingAccountFilter.isNotWire(method("I_Wire")));
        assertTrue(OriginatingAccountFilter.isNotWire(method("ACH")));
    }
}
