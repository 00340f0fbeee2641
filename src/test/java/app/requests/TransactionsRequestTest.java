/*
 * Tests TransactionsRequest against a stub, for an account put in the store by setUp. The load
 * helper calls the request and runs postProcess only on success. call alone builds the query and
 * parses the page. postProcess writes into the stored account: the more-pages flag, the type
 * options, the start calendar, and either the unfiltered cache or the filtered result.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import app.banking.core.model.transactions.Transactions;
import app.core.api.model.response.ObjectResponse;
import app.core.data.store.DataStore;
import app.data.AppState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;

/** Transaction pages of an account: the query sent, the page read, and what the account keeps (more pages, cache). */
@RunWith(RobolectricTestRunner.class)
public class TransactionsRequestTest {

    @Rule
    public final ServiceStub stub = new ServiceStub();
    /**
     * The stored instance that postProcess updates, found by the same number the requests send.
     */
    private AccountDetails2 account;

    @Before
    public void setUp() throws Exception {
        AccountDetails2.AccountParams params = new AccountDetails2.AccountParams();
        params.accountNumber = "1001";
        params.displayName = "Checking";
        params.accountMap = new AccountMap();
        params.receivePolicy = params.sendPolicy = AccountDetails2.TransferPolicy.ALL;
        params.category = "A";
        ((DataStore) AppState.environment).updateEntries(Collections.singletonList(new AccountDetails2(params)));
        account = ((DataStore) AppState.environment).findByCode("1001");
    }

    /**
     * Every transaction is a pending debit of -4.50 dated 03/14/2024. The page also carries
     * has_more, a start date and one transaction type, D.
     */
    private static JSONObject page(boolean hasMore, String... ids) throws Exception {
        JSONArray items = new JSONArray();
        for (String id : ids) {
            items.put(new JSONObject().put("id", id).put("date", "03/14/2024").put("description", "Coffee")
                    .put("amount", "-4.50").put("pending", true));
        }
        return new JSONObject().put("transactions", items).put("has_more", hasMore).put("start_date", "01/02/2020")
                .put("end_date", "03/31/2024").put("transaction_types", new JSONArray().put(new JSONObject().put("id", "D").put("label", "Debits")));
    }

    @SuppressWarnings("unchecked")
    private ObjectResponse<Transactions> load(TransactionsRequest request) throws Exception {
        ObjectResponse<Transactions> response = (ObjectResponse<Transactions>) request.call();
        if (response.isSuccess()) {
            // A failed response skips postProcess, so the account keeps what earlier pages wrote.
            request.postProcess(response);
        }
        return response;
    }

    @Test
    public void firstUnfilteredPageIsReadAndCachedForTheAccount() throws Exception {
        stub.reply("transactions", 200, page(true, "t1", "t2"));
        // The arguments are the account number, limit 25, offset 0, five null filters and a final
        // flag.
        Transactions first = load(new TransactionsRequest("1001", 25, 0, null, null, null, null, null, true)).data;

        JSONObject sent = stub.requests.get("transactions");
        assertEquals("1001", sent.getString("accountnumber"));
        assertEquals("25", sent.getString("limit"));
        assertEquals("0", sent.getString("offset"));
        // Null filters are left out of the request entirely.
        assertFalse(sent.has("start_date") || sent.has("from_amount") || sent.has("transaction_type"));

        // Offset 0 marks the page as not paginated.
        assertFalse(first.paginated);
        assertEquals(2, first.items.size());
        assertEquals(new BigDecimal("-4.50"), first.items.get(0).amount);
        // "03/14/2024" is read as MM/dd/yyyy; Calendar.MARCH is month 2.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 14).getTime(), first.items.get(0).date.getTime());
        assertTrue(first.items.get(0).pending);
        // has_more true leaves resetPending false.
        assertFalse(account.resetPending);
        assertEquals("Debits", account.secondaryOptions.get(0).label);
        // An unfiltered first page becomes the account's cached list.
        assertEquals(first.items, account.depositState.value);
        // The reply's start_date "01/02/2020" becomes the account's start calendar.
        assertEquals(new GregorianCalendar(2020, Calendar.JANUARY, 2), account.startCalendar);
    }

    @Test
    public void aLaterPageOfAPagedQueryIsMarkedAndTheLastPageEndsPaging() throws Exception {
        stub.reply("transactions", 200, page(false, "t3"));
        // Offset 25 is past the first page, so the page is marked paginated.
        Transactions next = load(new TransactionsRequest("1001", 25, 25, null, null, null, null, null, true)).data;
        assertTrue(next.paginated);
        assertEquals("t3", next.items.get(0).id);
        // has_more false sets resetPending true.
        assertTrue(account.resetPending);

        // The message here is the text "[]", not an object.
        stub.reply("transactions", 200, "[]");
        Transactions none = load(new TransactionsRequest("1001", 25, 0, null, null, null, null, null, false)).data;
        assertTrue(none.items.isEmpty());
        // resetPending stays true after the empty page.
        assertTrue(account.resetPending);
    }

    @Test
    public void filtersAreSentAndFilteredResultsAreNotCached() throws Exception {
        stub.reply("transactions", 200, page(false, "t9"));
        // The filters, in order: start date, end date, from amount, to amount and type.
        load(new TransactionsRequest("1001", 10, 0, new GregorianCalendar(2024, Calendar.JANUARY, 5).getTime(),
                new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), new BigDecimal("10.00"), new BigDecimal("99.99"), "D", false));
        JSONObject sent = stub.requests.get("transactions");
        assertEquals("01/05/2024", sent.getString("start_date"));
        assertEquals("02/29/2024", sent.getString("end_date"));
        // Amounts are sent in their plain decimal form.
        assertEquals("10.00", sent.getString("from_amount"));
        assertEquals("99.99", sent.getString("to_amount"));
        assertEquals("D", sent.getString("transaction_type"));
        assertEquals("t9", account.pendingDepositState.value.get(0).id);
        // A filtered result goes to pendingDepositState, and the unfiltered cache stays empty.
        assertTrue(account.depositState.value.isEmpty());

        stub.reply("transactions", 201, "Service unavailable");
        // Code 201 makes the call fail, so postProcess does not run.
        ObjectResponse<Transactions> failed = load(new TransactionsRequest("1001", 10, 0, null, null, null, null, null, false));
        assertNull(failed.data);
        // The earlier filtered result is still there, since nothing overwrote it.
        assertEquals("t9", account.pendingDepositState.value.get(0).id);
    }
}
