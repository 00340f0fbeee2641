/*
 * Checks Candidate.isEligible, which decides whether a springboard button shows, against content
 * loaded into the shared resolver. The button needs its switch on and an integer order of zero or
 * more. When feature codes are given, at least one of those features must also be on; a null code
 * array skips that check, while an empty one fails it.
 */
package app.shortcut;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.firstunited.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.MarketingManager;
import app.resources.ResourceResolver;

/** Springboard buttons: shown when their switch is on, their order is not negative and one of their features is on. */
@RunWith(RobolectricTestRunner.class)
public class CandidateTest {

    /**
     * Read when JUnit creates the test object, which it does for each test, so each test restores
     * the content it found.
     */
    private final MarketingManager saved = ResourceResolver.instance.resources;

    @After
    public void tearDown() {
        ResourceResolver.instance.resources = saved;
    }

    /**
     * Loads the accounts switch and order plus the transfers and bill payment switches; the
     * transfers button order is fixed at 1.
     */
    private static void content(boolean accounts, int order, boolean transfers, boolean billpay) throws Exception {
        ResourceResolver.instance.loadResources(new JSONObject()
                .put("booleans", new JSONObject().put("is_accounts_enabled", accounts).put("is_transfers_enabled", transfers)
                        .put("is_billpayment_enabled", billpay))
                .put("integers", new JSONObject().put("mainoptions_accountsbutton_order", order).put("mainoptions_transfersbutton_order", 1)));
    }

    private static Candidate accounts(int[] codes) {
        // The last three arguments are the switch alias, the order alias and the feature switch
        // aliases that isEligible checks.
        return new Candidate(0, 0, R.id.btn_accounts, R.string.alias_is_accounts_enabled, R.string.alias_mainoptions_accountsbutton_order, codes);
    }

    @Test
    public void aButtonNeedsItsSwitchAndAnOrderOfZeroOrMore() throws Exception {
        content(true, 0, false, false);
        // Order 0 counts as shown, so the lower bound is inclusive.
        assertTrue(accounts(null).isEligible());
        content(false, 3, false, false);
        assertFalse(accounts(null).isEligible());
        content(true, -1, false, false);
        assertFalse(accounts(null).isEligible());
        // no order at all (an alias whose key names no integer) hides the button too
        assertFalse(new Candidate(0, 0, 1, R.string.alias_is_accounts_enabled, R.string.alias_is_accounts_enabled).isEligible());
    }

    @Test
    public void withFeatureCodesOneOfThemMustBeOn() throws Exception {
        int[] codes = {R.string.alias_is_transfers_enabled, R.string.alias_is_billpayment_enabled};
        content(true, 2, false, true);
        assertTrue(accounts(codes).isEligible());
        content(true, 2, false, false);
        assertFalse(accounts(codes).isEligible());
        // An empty code array leaves no feature that could be on, so the button is hidden even
        // though its switch is on and its order is valid.
        assertFalse(accounts(new int[0]).isEligible());
    }
}
