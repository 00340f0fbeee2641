/*
 * Tests three person-to-person requests against a loopback ServiceStub. The first reads payment
 * history and the add-payee link. The second reads payees wrapped one per entry. The third reads
 * full entries whose security-question flag comes from the app's resource booleans. Each
 * successful result is checked to be the instance held in a DataStore slot. Test setup replaces
 * shared state on ResourceResolver.instance, which tearDown puts back for later tests.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ObjectResponse;
import app.core.data.model.p2p.PayeeList;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.data.p2p.P2pPayments;
import app.data.p2p.Payee;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;

/** Person-to-person loads: payment history with the add-payee page, payees, full P2P entries with the security-question switch. */
@RunWith(RobolectricTestRunner.class)
public class P2pPaymentsRequestTest {

    /**
     * The rule starts the stub server before each test and points the resolver's JSON base URI at
     * it, so every request call here reaches the stub.
     */
    @Rule
    public final ServiceStub stub = new ServiceStub();
    /**
     * Captured when the test instance is built, before any test changes the shared resources.
     */
    private final MarketingManager saved = ResourceResolver.instance.resources;
    /**
     * The test environment's store is cast to DataStore so its value slots can be read after each
     * call.
     */
    private final DataStore store = (DataStore) AppState.environment;

    @After
    public void tearDown() {
        // Later tests in the same run would otherwise see the booleans loaded or the null set by
        // fullP2pEntriesFollowTheSecurityQuestionSwitch.
        ResourceResolver.instance.resources = saved;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyIsReadAndStoredWithTheAddPayeePage() throws Exception {
        // raw is used because this reply puts p2paddpayeeurl next to code and message, outside the
        // plain envelope that reply builds.
        stub.raw("p2ppayments", new JSONObject().put("code", "200").put("p2paddpayeeurl", "https://bank.example/p2p/add")
                .put("message", new JSONArray().put(new JSONObject().put("amount", "20.00").put("payeename", "Ann")
                        .put("date", "04/02/2024").put("memo", "Lunch"))).toString());
        P2pPayments payments = ((ObjectResponse<P2pPayments>) new P2pPaymentsRequest().call()).data;
        assertEquals(new BigDecimal("20.00"), payments.payments.get(0).amount);
        assertEquals("Ann", payments.payments.get(0).payeeName);
        // The add-payee link is kept as a parsed Uri.
        assertEquals(Uri.parse("https://bank.example/p2p/add"), payments.addPayeeUri);
        // A successful load is published in store.currencies as the same object the response
        // carries.
        assertSame(payments, store.currencies.value);

        // a reply without a list still gives (empty) history; a failure is not stored
        stub.raw("p2ppayments", new JSONObject().put("code", "201").put("message", "No P2P enrolment").toString());
        // Code 201 with a plain-text message still yields a P2pPayments object, just with no
        // entries and no link.
        P2pPayments failed = ((ObjectResponse<P2pPayments>) new P2pPaymentsRequest().call()).data;
        assertTrue(failed.payments.isEmpty());
        assertNull(failed.addPayeeUri);
        // The slot still holds the first result, so a failed load leaves stored data alone.
        assertSame(payments, store.currencies.value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payeesAreUnwrappedAndABrokenListGivesNone() throws Exception {
        // Each payee arrives wrapped under a p2ppayee key.
        stub.reply("p2ppayees", 200, new JSONArray()
                .put(new JSONObject().put("p2ppayee", new JSONObject().put("id", "7").put("name", "Lee").put("accounttype", "DDA")))
                .put(new JSONObject().put("p2ppayee", new JSONObject().put("id", "8").put("name", "Kim").put("accountnumber", "555"))));
        List<Payee> payees = ((ApiResponse<Payee>) new PayeesLoadRequest().call()).items;
        assertEquals(2, payees.size());
        // The payee's name is read into lastName.
        assertEquals("Lee", payees.get(0).lastName);
        // The first payee has no accountnumber, and its accountNumber is expected to read as its
        // id "7".
        assertEquals("7", payees.get(0).accountNumber);
        assertEquals("555", payees.get(1).accountNumber);
        // The parsed list itself is stored in store.limits.
        assertSame(payees, store.limits.value);

        // One entry lacks a name and the other has no p2ppayee wrapper. The whole result is then
        // empty, not just the bad entries dropped.
        stub.reply("p2ppayees", 200, new JSONArray().put(new JSONObject().put("p2ppayee", new JSONObject().put("id", "9")))
                .put(new JSONObject().put("payee", "wrong shape")));
        assertTrue(((ApiResponse<Payee>) new PayeesLoadRequest().call()).items.isEmpty());
    }

    @Test
    public void fullP2pEntriesFollowTheSecurityQuestionSwitch() throws Exception {
        // Only the first entry sets direction and cancellable, so the second shows the defaults.
        JSONObject list = new JSONObject().put("payments", new JSONArray()
                .put(new JSONObject().put("id", "e1").put("amount", "5.00").put("direction", "RECEIVE").put("cancellable", true))
                .put(new JSONObject().put("id", "e2").put("amount", "7.50")));
        stub.reply("fullp2ppayments", 200, list);
        // With the resource boolean off, every entry is built with securityQuestionEnabled false.
        ResourceResolver.instance.loadResources(new JSONObject().put("booleans", new JSONObject().put("is_p2p_security_question_enabled", false)));
        new P2pPaymentsRequest2().call();
        // P2pPaymentsRequest2 returns nothing checked here, so its result is read from
        // store.offers.
        PayeeList entries = store.offers.value;
        assertEquals(2, entries.entries.size());
        assertFalse(entries.entries.get(0).securityQuestionEnabled);
        assertTrue(entries.entries.get(0).cancelable);

        // With no resources loaded, the flag falls back to true, as the second entry shows.
        ResourceResolver.instance.setResources(null);
        new P2pPaymentsRequest2().call();
        assertTrue(store.offers.value.entries.get(1).securityQuestionEnabled);
    }
}
