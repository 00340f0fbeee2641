/*
 * Tests how the screen shown after login is chosen. Feature switches are loaded into the shared
 * ResourceResolver; StartScreenManager reads them when it is created, and Screen.fromName reads
 * them when it is called. The default screen is the first enabled feature in a fixed order. A
 * saved choice is used only if its feature is enabled, and otherwise the default is used. Each
 * currentAlias call and each setActiveFeature call adds one to that screen's count in the JSON
 * usage report. For the rewards screen, the alias depends on the enrolment status.
 */
package app.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billpay.ipay.BillPayIpayFragment;
import app.branding.StartScreenManager.Screen;
import app.data.telvilia.TelviLiaStatus;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.transfer.screen.TransferFragment;
import telvilia.offers.TelviLiaOffersFragment;

/** The post-login screen: saved choice if enabled, else the first enabled feature; usage counts for the report. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenManagerTest {

    /**
     * Every switch that this test controls. Each one is first written as false, so only the
     * switches a test names are on, whatever the loaded content contains.
     */
    private static final String[] SWITCHES = {"is_accounts_enabled", "is_transfers_enabled", "is_remotedepositcapture_enabled",
            "is_allied_billpay_enabled", "is_billpayment_enabled", "is_fullbillpayment_enabled", "is_billpayment_ipay_enabled",
            "is_payee_billpay_enabled", "is_ralrovel_enabled", "is_c2c_enabled", "is_cardmanagement_enabled",
            "cards_should_use_legacy_ui", "is_buzz_points_enabled", "is_approvals_enabled", "is_smpayment_enabled",
            "is_a2a_enabled", "is_full_p2p_enabled", "is_p2p_enabled", "is_m2m_enabled", "is_internal_person_to_person_enabled"};

    /**
     * Captured when the test object is created, so tearDown can put back the content that other
     * tests expect.
     */
    private final MarketingManager saved = ResourceResolver.instance.resources;

    @After
    public void tearDown() {
        ResourceResolver.instance.resources = saved;
        // TelviLiaStatus is a shared singleton, so a status code left here would change the
        // rewards alias in later tests.
        TelviLiaStatus.getInstance().statusCode = null;
    }

    /** A manager built with only the named feature switches on. */
    private static StartScreenManager withFeatures(String... enabled) throws Exception {
        JSONObject switches = new JSONObject();
        for (String key : SWITCHES) {
            switches.put(key, false);
        }
        for (String key : enabled) {
            switches.put(key, true);
        }
        // The switches must be loaded before the manager is built, because its constructor picks
        // the current screen from them.
        ResourceResolver.instance.loadResources(new JSONObject().put("booleans", switches));
        return new StartScreenManager();
    }

    @Test
    public void theFirstEnabledFeatureIsTheDefaultAndASavedChoiceMustBeEnabled() throws Exception {
        StartScreenManager manager = withFeatures("is_transfers_enabled", "is_remotedepositcapture_enabled", "is_c2c_enabled");
        // Accounts is switched off, so transfers is the first enabled feature and becomes the
        // default.
        assertSame(Screen.TRANSFERS, manager.current);
        assertFalse(manager.fromPreference);

        manager.setStartScreen("c2c");
        assertSame(Screen.C2C, manager.current);
        assertTrue(manager.fromPreference);

        // Approvals is not enabled, so the saved choice is ignored, the default comes back and
        // fromPreference is cleared.
        manager.setStartScreen("approvals");
        assertSame(Screen.TRANSFERS, manager.current);
        assertFalse(manager.fromPreference);

        // the usage-based names are offered to the pending choice only
        manager.setStartScreen("mostused");
        // setStartScreen does not accept the usage-based name and falls back to transfers.
        // resolveStart, which sets pending, does accept it.
        assertSame(Screen.TRANSFERS, manager.current);
        manager.resolveStart("mostused");
        assertSame(Screen.MOST_USED, manager.pending);
        // An empty name makes the pending choice the default; a name that no screen has throws
        // instead.
        manager.resolveStart("");
        assertSame(Screen.TRANSFERS, manager.pending);
        try {
            manager.resolveStart("lottery");
            fail("an unknown screen name must be refused");
        } catch (IllegalArgumentException expected) {
        }

        // With every feature off, the default is LAST_USED.
        assertSame(Screen.LAST_USED, withFeatures().defaultScreen());
    }

    @Test
    public void sharedNamesPickTheEnabledVariant() throws Exception {
        StartScreenManager manager = withFeatures("is_billpayment_ipay_enabled", "is_p2p_enabled");
        assertSame(Screen.BILLPAY_IPAY, manager.current);
        // Two screens share the name 'billpay'; fromName returns the one whose switch is on.
        assertSame(Screen.BILLPAY_IPAY, Screen.fromName("billpay"));
        // With the m2m switch off, 'm2m' resolves to P2P.
        assertSame(Screen.P2P, Screen.fromName("m2m"));
        manager.setStartScreen("billpay");
        assertEquals(BillPayIpayFragment.TAG, manager.currentAlias());

        // The returned manager is not used; reloading the switches is enough, because fromName
        // checks them each time it is called.
        withFeatures("is_p2p_enabled", "is_m2m_enabled", "is_cardmanagement_enabled", "cards_should_use_legacy_ui");
        assertSame(Screen.M2M, Screen.fromName("m2m"));
        assertSame(Screen.CARDS_LEGACY, Screen.fromName("cardmgmnt"));
    }

    @Test
    public void eachOpeningCountsTowardsTheUsageReport() throws Exception {
        StartScreenManager manager = withFeatures("is_transfers_enabled", "is_accounts_enabled");
        manager.setStartScreen("transfers");
        // Each currentAlias call counts one opening, so with the next line transfers reaches 2.
        assertEquals(TransferFragment.TAG, manager.currentAlias());
        manager.currentAlias();
        // Picking a feature counts one use and records it as lastSelected.
        manager.setActiveFeature("accounts");
        assertSame(Screen.ACCOUNTS, manager.lastSelected);

        JSONObject report = new JSONObject(manager.toJson());
        assertEquals(2, report.getInt("transfers"));
        assertEquals(1, report.getInt("accounts"));
        // rdc is switched off here but still appears in the report with 0; lastused never appears.
        assertEquals(0, report.getInt("rdc"));
        assertFalse(report.has("lastused"));

        manager.resetCounts();
        assertEquals(0, new JSONObject(manager.toJson()).getInt("transfers"));
    }

    @Test
    public void theRewardsScreenDependsOnEnrolment() throws Exception {
        StartScreenManager manager = withFeatures("is_buzz_points_enabled");
        // With only buzz points on, the rewards screen is the default.
        assertSame(Screen.TELVILIA, manager.current);
        TelviLiaStatus status = TelviLiaStatus.getInstance();
        // Status '200' means the enrolment flags decide the alias: not enrolled gives sign-up,
        // enrolled but not verified gives info, and verified gives offers.
        status.statusCode = "200";
        status.enrolled = false;
        assertEquals(TelviLiaSignUpFragment.TAG, manager.currentAlias());
        status.enrolled = true;
        status.verified = false;
        assertEquals(TelviLiaInfoFragment.TAG, manager.currentAlias());
        status.verified = true;
        assertEquals(TelviLiaOffersFragment.TAG, manager.currentAlias());
        // Any other status code gives no alias at all.
        status.statusCode = "201";
        assertNull(manager.currentAlias());
    }
}
