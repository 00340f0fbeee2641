/*
 * Tests RalrovelPaymentsRequest paging of merchant invoices into a StatementPreferences object
 * that each test installs in the store. Each page reply carries pending and processed arrays.
 * Pending invoices come first and are marked scheduled. A page at an offset replaces everything
 * from that offset on, and a page without an offset replaces the whole list. endReached is set
 * once a page brings back fewer than 20 invoices.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.data.store.DataStore;
import app.data.AppState;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.StatementLimits;
import e.f.f.j.payments.StatementPreferences;

/** Merchant invoice paging: pending before processed, a later page replaces the list from its offset, a short page ends the list. */
@RunWith(RobolectricTestRunner.class)
public class RalrovelPaymentsRequestTest {

    @Rule
    public final ServiceStub stub = new ServiceStub();
    /**
     * The fresh target of each test, which the request fills in place through the store's
     * statusHolder.
     */
    private StatementPreferences invoices;

    @Before
    public void setUp() throws Exception {
        // A new instance per test keeps pages from an earlier test out of the list.
        invoices = new StatementPreferences();
        ((DataStore) AppState.environment).statusHolder.value = invoices;
    }

    /**
     * Builds count invoices with ids prefix+index, such as "ap0" and "ap1". The fields other than
     * id are the same fixed values in every invoice.
     */
    private static JSONArray invoices(String prefix, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put("id", prefix + i).put("status", "Submitted").put("to_accountnumber", "m1").put("payee", "Shop")
                    .put("payer", "Ann Lee").put("payer_address", "1 Main St").put("payer_city", "Dover").put("payer_state", "DE")
                    .put("payer_zip_code", "19901").put("phone", "5550100").put("email", "ann@example.com").put("invoice_number", "null")
                    .put("amount4display", "$10.00").put("memo", "null").put("submitted_date", "04/01/2024").put("paymentdate", "04/02/2024")
                    .put("from_routingnumber", "011000015").put("from_accountIDFormatted", "*6789"));
        }
        return array;
    }

    /**
     * Pending ids get prefix+"p" and processed ids prefix+"d", so the position of each id in the
     * list shows both its page and its group.
     */
    private void page(StatementLimits query, int pending, int processed, String prefix) throws Exception {
        stub.reply("ralrovel_payments", 200, new JSONObject().put("pending", invoices(prefix + "p", pending))
                .put("processed", invoices(prefix + "d", processed)));
        // A page that fails would leave the list unchanged and make the later assertions
        // misleading.
        assertTrue(new RalrovelPaymentsRequest(query).call().isSuccess());
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Payment payment : invoices.payments) {
            ids.add(payment.id);
        }
        return ids;
    }

    @Test
    public void aFullFirstPageLeavesMoreAndAShortPageEndsTheList() throws Exception {
        StatementLimits query = new StatementLimits();
        page(query, 2, 18, "a");
        // A default query sends neither limit nor offset.
        assertFalse(stub.requests.get("ralrovel_payments").has("limit") || stub.requests.get("ralrovel_payments").has("offset"));
        // 2 pending + 18 processed = 20 invoices, a full page.
        assertEquals(20, invoices.payments.size());
        assertEquals("ap0", invoices.payments.get(0).id);
        assertTrue(invoices.payments.get(0).scheduled);
        // Index 2 is the first processed invoice, "ad0", after the two pending ones.
        assertFalse(invoices.payments.get(2).scheduled);
        // A full page of 20 leaves the list open for more.
        assertFalse(invoices.endReached);

        query.offset = 20;
        page(query, 0, 5, "b");
        // The offset is sent as the text "20".
        assertEquals("20", stub.requests.get("ralrovel_payments").getString("offset"));
        assertEquals(25, invoices.payments.size());
        // 5 invoices is a short page, so the list ends at 25.
        assertTrue(invoices.endReached);
    }

    @Test
    public void aPageAtAnOffsetReplacesWhatFollowsIt() throws Exception {
        page(new StatementLimits(), 0, 20, "a");
        StatementLimits second = new StatementLimits();
        second.offset = 20;
        page(second, 0, 20, "b");
        // Two full pages, 20 + 20 = 40, and paging is still open.
        assertEquals(40, invoices.payments.size());
        assertFalse(invoices.endReached);

        // reloading the second page replaces items 20..39 rather than adding to them
        page(second, 1, 3, "c");
        List<String> ids = ids();
        // Reloading at offset 20 keeps items 0..19 and puts the 4 new invoices (1 pending, 3
        // processed) after them: 20 + 4 = 24.
        assertEquals(24, ids.size());
        assertEquals("ad19", ids.get(19));
        // The new page again lists its pending invoice first, right at the offset.
        assertEquals("cp0", ids.get(20));
        assertTrue(invoices.endReached);

        // a new first page replaces the whole list
        page(new StatementLimits(), 0, 2, "d");
        // A query with no offset clears the old 24 entries, leaving only the two new processed
        // invoices.
        assertEquals(List.of("dd0", "dd1"), ids());
    }
}
