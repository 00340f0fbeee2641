/*
 * Runs AccountListRequest end to end. ServiceStub answers the accounts call, each entry's account
 * object becomes an AccountDetails2, and the list is also kept in the DataStore held by
 * AppState.environment. The checking fixture fills most of the keys the assertions look at, while
 * savings leaves most optional ones out so the null and default cases show. A status of 201 gives
 * a failed response and leaves the stored list as it was, and a missing required key makes call()
 * throw JSONException.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse;
import app.core.data.store.DataStore;
import app.data.AppState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.billpay.NavigationPolicy;

/** The accounts reply: balances, feature flags, transfer options and the stored account list. */
@RunWith(RobolectricTestRunner.class)
public class AccountListRequestTest {

    /**
     * The rule's reply sets what a named call receives, and its requests map is read in other
     * tests to check what was sent.
     */
    @Rule
    public final ServiceStub stub = new ServiceStub();

    /**
     * Builds one balances entry. Its type string becomes the AccountId key in accountMap, as the
     * ledger lookup shows.
     */
    private static JSONObject balance(String type, String amount) throws JSONException {
        return new JSONObject().put("type", type).put("balance4calculation", amount);
    }

    /**
     * The available amount is a parameter so each test can keep it or change it to control stale
     * marking. The flag strings mix Y and lowercase y, and check_balance_for_transfer is left
     * empty.
     */
    private static JSONObject checking(String available) throws JSONException {
        return new JSONObject().put("nickname", "Checking").put("accountIDFormatted", "*1234").put("accountnumber", "1001")
                .put("is_hidden", false).put("transfer", "S").put("p2p_rule", "A").put("dorvonor", "R")
                .put("tax", "Y").put("rdc", "y").put("a2a", "Y").put("check_balance_for_transfer", "")
                .put("balances", new JSONArray().put(balance("available", available)).put(balance("current", "$1,200.00"))
                        .put(balance("ledger", "-5.25")))
                .put("transferbalance4calculation", "50.00")
                .put("transferOptions", new JSONArray().put(new JSONObject().put("id", "T1").put("text", "Now")))
                .put("transferfrequencyoptions", new JSONArray()
                        .put(new JSONObject().put("name", "OneTime").put("description", "Once"))
                        .put(new JSONObject().put("name", "Monthly").put("description", "Every month")))
                .put("transferterminateconditionoptions", new JSONArray()
                        .put(new JSONObject().put("name", "UntilTotalTransfersMade").put("description", "Number of transfers"))
                        .put(new JSONObject().put("name", "Someday").put("description", "unknown to the app")))
                .put("details", new JSONArray().put(new JSONObject().put("label", "Rate").put("value", "1.5%"))
                        .put(new JSONObject().put("label", "Opened")))
                .put("rdc_daily_amount_limit", "2500.00");
    }

    /**
     * A minimal account that is hidden, has payment_due set, and has only an available balance,
     * with no options or details.
     */
    private static JSONObject savings() throws JSONException {
        return new JSONObject().put("nickname", "Savings").put("accountIDFormatted", "*9876").put("accountnumber", "2002")
                .put("is_hidden", true).put("transfer", "R").put("p2p_rule", "N").put("dorvonor", "S")
                .put("check_balance_for_transfer", "true").put("payment_due", true)
                .put("balances", new JSONArray().put(balance("available", "10.00")));
    }

    /**
     * Wraps each account under an account key to match the reply's nesting. It asserts success and
     * then returns the parsed items.
     */
    private List<AccountDetails2> load(JSONObject... accounts) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject account : accounts) {
            list.put(new JSONObject().put("account", account));
        }
        stub.reply("accounts", 200, list);
        // The cast to the generic response type is unchecked because the item type is erased at
        // run time.
        @SuppressWarnings("unchecked")
        ApiResponse<AccountDetails2> response = (ApiResponse<AccountDetails2>) new AccountListRequest().call();
        assertTrue(response.isSuccess());
        return response.items;
    }

    @Test
    public void readsBalancesFlagsAndOptionsOfEachAccount() throws Exception {
        List<AccountDetails2> accounts = load(checking("1,234.56"), savings());
        AccountDetails2 checking = accounts.get(0);
        assertEquals("Checking", checking.getName());
        assertEquals("*1234", checking.getInternalId());
        // The text 1,234.56 loses its comma and gives 1234.56, and the current balance $1,200.00
        // also loses its dollar sign.
        assertEquals(new BigDecimal("1234.56"), checking.getPrimaryBalance());
        assertEquals(new BigDecimal("1200.00"), checking.getSecondaryBalance());
        // The ledger balance is reached through accountMap by its type and keeps its minus sign.
        assertEquals(new BigDecimal("-5.25"), checking.accountMap.accounts.get(new AccountId("ledger")).balance);
        // transferbalance4calculation fills a separate transfers account, not an entry of the
        // balances list.
        assertEquals(new BigDecimal("50.00"), checking.getTransfersAccount().balance);
        assertNull(checking.getPictureAccount());
        // getCreditLimit returns rdc_daily_amount_limit.
        assertEquals(new BigDecimal("2500.00"), checking.getCreditLimit());

        // flags: only the exact "Y" counts; the transfer rule S allows "from" only, the p2p rule A both ways
        assertFalse(checking.isAllowed(AccountFeature.RDC));
        assertTrue(checking.isAllowed(AccountFeature.ACCOUNT_TO_ACCOUNT));
        assertTrue(checking.isAllowed(AccountFeature.TRANSFER_FROM));
        assertFalse(checking.isAllowed(AccountFeature.TRANSFER_TO));
        // p2p_rule A grants PERSON_TO_PERSON_TO, while savings with N is denied
        // PERSON_TO_PERSON_FROM below.
        assertTrue(checking.isAllowed(AccountFeature.PERSON_TO_PERSON_TO));
        assertTrue(checking.isAllowed(AccountFeature.TEXT_BANKING_PRIMARY));
        assertFalse(checking.isAllowed(AccountFeature.TEXT_BANKING_FROM));
        // autoPay stays null without payment_due, and savings with true gives Boolean.TRUE, so the
        // field has three states.
        assertNull(checking.autoPay);

        // Each transferOptions entry becomes a product feature named by its text.
        assertEquals("Now", checking.getProductFeatures().get(0).getName());
        // Both frequency options become limits, and only OneTime is marked oneTime.
        assertEquals(2, checking.getLimits().size());
        assertTrue(checking.getLimits().get(0).oneTime);
        assertFalse(checking.getLimits().get(1).oneTime);
        // Of the two end conditions only UntilTotalTransfersMade maps to a known type, NUMBER.
        // Someday is dropped rather than failing the call.
        assertEquals(1, checking.terminationTypes.size());
        assertSame(NavigationPolicy.TerminationType.NUMBER, checking.terminationTypes.get(0));
        // The label comes from the reply's description and is set on the shared enum constant, so
        // it persists beyond this account.
        assertEquals("Number of transfers", checking.terminationTypes.get(0).label);
        // Each details entry becomes a label/value pair, and a missing value gives a null second.
        assertEquals("1.5%", checking.pairs.get(0).second);
        assertNull(checking.pairs.get(1).second);

        AccountDetails2 savings = accounts.get(1);
        assertTrue(savings.hidden);
        // is_hidden true makes isVisible return false.
        assertFalse(savings.isVisible());
        assertEquals(Boolean.TRUE, savings.autoPay);
        assertTrue(savings.isAllowed(AccountFeature.TRANSFER_TO));
        assertFalse(savings.isAllowed(AccountFeature.PERSON_TO_PERSON_FROM));
        // Keys absent from savings give null rather than empty lists, while rewardLevels is an
        // empty array instead.
        assertNull(savings.getSecondaryBalance());
        assertNull(savings.getProductFeatures());
        assertNull(savings.getLimits());
        assertNull(savings.terminationTypes);
        assertEquals(0, savings.rewardLevels.length);
    }

    @Test
    public void storesTheListAndMarksLoadedTransactionsStaleWhenABalanceChanged() throws Exception {
        // AppState.environment is cast to DataStore, and the stored accounts are read from it
        // after each load.
        DataStore store = (DataStore) AppState.environment;
        load(checking("100.00"), savings());
        assertEquals(2, store.getAccounts().size());
        // Clears both stale flags so the next load shows whether it sets them again.
        store.getAccounts().get(0).depositState.stale = false;
        store.getAccounts().get(1).depositState.stale = false;

        // Loading the same balances again leaves the flag false.
        load(checking("100.00"), savings());
        assertFalse(store.getAccounts().get(0).depositState.stale);

        // Available drops from 100.00 to 99.00, so checking is marked stale. The stored list is
        // replaced by the single account returned, not merged with the earlier two.
        load(checking("99.00"));
        assertTrue(store.getAccounts().get(0).depositState.stale);
        assertEquals(1, store.getAccounts().size());

        // a failed call leaves the stored accounts as they were
        stub.reply("accounts", 201, "Accounts are not available");
        // Status 201 with a text body gives a failed response with null items, not an exception.
        ApiResponse<?> failed = (ApiResponse<?>) new AccountListRequest().call();
        assertFalse(failed.isSuccess());
        assertNull(failed.items);
        assertEquals(1, store.getAccounts().size());
    }

    @Test
    public void anAccountWithoutARequiredKeyFailsTheCall() throws Exception {
        // Removing nickname from an otherwise full account makes the whole call throw, rather than
        // skipping that one account.
        JSONObject broken = checking("1");
        broken.remove("nickname");
        stub.reply("accounts", 200, new JSONArray().put(new JSONObject().put("account", broken)));
        try {
            new AccountListRequest().call();
            fail("expected the missing nickname to fail the call");
        } catch (Exception expected) {
            // The exception thrown must be a JSONException or one of its subclasses.
            assertTrue(expected instanceof JSONException);
        }
    }
}
