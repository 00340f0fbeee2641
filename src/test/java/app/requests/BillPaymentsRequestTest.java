/*
 * Loads the bill pay reply through BillPaymentsRequest and reads the resulting BillPayInfo from
 * the DataStore settings value. A payment gets a schedule only when it has a frequency and an end
 * condition the app knows: UntilTotalTransfersMade maps to NUMBER with the remaining count,
 * UntilButNotAfterDate to END_DATE with recurring_end_date, and UntilCanceled to NONE. Payees keep
 * their frequency options and only their known end conditions. options fills the delivery and
 * modification settings, and excludeAccounts leaves out restricted accounts.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.bills.BillPayInfo;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;

/** Basic bill pay: payments with their recurrence (frequency + end condition), payees' options, usable accounts. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentsRequestTest {

    @Rule
    public final ServiceStub stub = new ServiceStub();

    private static JSONObject option(String id, String label) throws JSONException {
        return new JSONObject().put("id", id).put("label", label);
    }

    /**
     * Every payment shares the same amount, date and payee; the tests add the schedule keys.
     */
    private static JSONObject payment(String id) throws JSONException {
        return new JSONObject().put("billpayment_id", id).put("billpaymentAmount4calculation", "$1,020.00")
                .put("billpaymentDate", "05/01/2024").put("billpaymentPayee", "Power Co");
    }

    /**
     * acctInfo always holds the same two accounts. options is added only when one is given, so
     * passing null covers a reply without it.
     */
    private BillPayInfo load(JSONArray payments, JSONArray payees, JSONObject options) throws Exception {
        JSONObject info = new JSONObject().put("billpaymentHistory", payments).put("payeeInfo", payees)
                .put("acctInfo", new JSONArray()
                        .put(new JSONObject().put("nickname", "Checking").put("accountnumber", "1001").put("accountIDFormatted", "*1001")
                                .put("availablebalance4calculation", "500.00"))
                        .put(new JSONObject().put("nickname", "Escrow").put("accountnumber", "2002").put("accountIDFormatted", "*2002")
                                .put("availablebalance4calculation", "0.00")));
        if (options != null) {
            info.put("options", options);
        }
        stub.reply("billpayments", 200, info);
        assertTrue(new BillPaymentsRequest().call().isSuccess());
        // The parsed info is read back from the store, not from the response.
        return ((DataStore) AppState.environment).settings.value;
    }

    @Test
    public void aScheduleNeedsAFrequencyAndAKnownEndCondition() throws Exception {
        // Seven payments in this order: count, until, open, zero, noend, odd, once. The indexes 0
        // to 6 below follow that order.
        JSONArray payments = new JSONArray()
                .put(payment("count").put("billpaymentFrequency", option("Monthly", "Monthly")).put("billpaymentRemainingCount", "6")
                        .put("recurring_terminate_condition", option("UntilTotalTransfersMade", "Number of payments")).put("is_recurring", true))
                .put(payment("until").put("billpaymentFrequency", option("Weekly", "Weekly")).put("recurring_end_date", "12/31/2024")
                        .put("recurring_terminate_condition", option("UntilButNotAfterDate", "End date")))
                .put(payment("open").put("billpaymentFrequency", option("Weekly", "Weekly")).put("billpaymentRemainingCount", "0")
                        .put("recurring_terminate_condition", option("UntilCanceled", "Until cancelled")))
                .put(payment("zero").put("billpaymentFrequency", option("Weekly", "Weekly")).put("billpaymentRemainingCount", "0")
                        .put("recurring_terminate_condition", option("UntilTotalTransfersMade", "Number of payments")))
                .put(payment("noend").put("billpaymentFrequency", option("Weekly", "Weekly")).put("is_recurring", true))
                .put(payment("odd").put("billpaymentFrequency", option("Weekly", "Weekly"))
                        .put("recurring_terminate_condition", option("WhenTheMoonIsFull", "?")))
                .put(payment("once").put("billpaymentPending", "1").put("billpaymentPayeeNickName", "Flat"));
        BillPayInfo info = load(payments, new JSONArray(), null);

        BillPayment count = info.billPayments.get(0);
        // The text $1,020.00 becomes 1020.00 with scale 2.
        assertEquals(new BigDecimal("1020.00"), count.amount);
        assertEquals("Monthly", count.schedule.frequency.getId().value);
        assertSame(TerminationType.NUMBER, count.schedule.terminationCondition.type);
        // billpaymentRemainingCount 6 becomes the value of a NUMBER condition.
        assertEquals(6, count.schedule.terminationCondition.value);
        BillPayment until = info.billPayments.get(1);
        assertSame(TerminationType.END_DATE, until.schedule.terminationCondition.type);
        // recurring_end_date parses to a Date that DateFormatter turns back into the same text.
        assertEquals("12/31/2024", DateFormatter.format((java.util.Date) until.schedule.terminationCondition.value));
        assertSame(TerminationType.NONE, info.billPayments.get(2).schedule.terminationCondition.type);
        // UntilCanceled gives NONE with a null value, even though a remaining count of 0 is
        // present.
        assertNull(info.billPayments.get(2).schedule.terminationCondition.value);
        // A NUMBER end with a remaining count of 0 gives a null value rather than 0.
        assertNull(info.billPayments.get(3).schedule.terminationCondition.value);
        // noend has a frequency but no end condition, and odd has an unknown one, so neither gets
        // a schedule; is_recurring does not change that.
        assertNull(info.billPayments.get(4).schedule);
        assertNull(info.billPayments.get(5).schedule);

        // once has no schedule keys. Its pending flag comes from the string 1, and its nickname is
        // added after the payee name with a dash.
        BillPayment once = info.billPayments.get(6);
        assertTrue(once.pending);
        // count has no billpaymentPending key, so pending is false.
        assertFalse(count.pending);
        assertEquals("Power Co - Flat", once.getPayeeDisplayName());
        assertEquals("Power Co", count.getPayeeDisplayName());
    }

    @Test
    public void payeesOfferTheirFrequenciesAndKnownEndConditions() throws Exception {
        // p1 carries a nickname, expedite fields and both option lists, while p2 has only an id, a
        // name and a nickname.
        JSONArray payees = new JSONArray()
                .put(new JSONObject().put("id", "p1").put("name", "Power Co").put("nickname", "Home").put("expediteEligible", true)
                        .put("earliestDeliverByDate", "05/03/2024").put("earliestDeliverByDateExpedited", "")
                        .put("billpaymentFrequencyOptions", new JSONArray().put(option("OneTime", "Once")).put(option("Monthly", "Monthly")))
                        .put("billpaymentTerminateConditionOptions", new JSONArray().put(option("UntilCanceled", "Until I cancel"))
                                .put(option("Forever", "?")).put(option("UntilButNotAfterDate", "Until a date"))))
                .put(new JSONObject().put("id", "p2").put("name", "Power Co East").put("nickname", "Power"));
        // Here options sets the deliver-by model and the list of fields that can be modified.
        BillPayInfo info = load(new JSONArray(), payees, new JSONObject().put("useDeliverByDateModel", true)
                .put("paymentModificationFields", new JSONArray().put("amount").put("date")));

        Payee power = info.findPayee("p1");
        // getName joins the name and the nickname with a dash.
        assertEquals("Power Co - Home", power.getName());
        assertTrue(power.frequencies.get(0).oneTime);
        assertFalse(power.frequencies.get(1).oneTime);
        // Forever is unknown and is dropped; the other two map to NONE and END_DATE in reply
        // order.
        assertEquals(Arrays.asList(TerminationType.NONE, TerminationType.END_DATE), power.terminateConditions);
        // The END_DATE label takes this payee's text, set on the shared enum constant.
        assertEquals("Until a date", TerminationType.END_DATE.label);
        assertTrue(power.expedite);
        assertEquals("05/03/2024", DateFormatter.format(power.earliestDeliverBy));
        // An empty expedited date gives null, not a parse failure.
        assertNull(power.earliestDeliverByExpedited);

        Payee east = info.findPayee("p2");
        // Here getName returns only the name, even though a nickname is set.
        assertEquals("Power Co East", east.getName());
        // Without option lists, the payee fields are null rather than empty.
        assertNull(east.frequencies);
        assertNull(east.terminateConditions);
        // findPayee returns null for an id that is not in the list.
        assertNull(info.findPayee("p3"));

        assertTrue(info.options.useDeliverByDate);
        assertEquals(Arrays.asList("amount", "date"), info.options.modificationFields);
        // Without options, modificationFields is an empty list, not null.
        assertTrue(load(new JSONArray(), new JSONArray(), null).options.modificationFields.isEmpty());
    }

    @Test
    public void restrictedAccountsCannotPayBills() throws Exception {
        BillPayInfo info = load(new JSONArray(), new JSONArray(), null);
        // AccountParams is filled field by field, and restricted marks account 2002.
        AccountDetails2.AccountParams restricted = new AccountDetails2.AccountParams();
        restricted.accountNumber = "2002";
        restricted.restricted = true;
        AccountDetails2.AccountParams open = new AccountDetails2.AccountParams();
        open.accountNumber = "1001";
        assertEquals(1, info.excludeAccounts(Arrays.asList(new AccountDetails2(restricted), new AccountDetails2(open))).size());
        // The result is drawn from the reply's acctInfo accounts, not from the list passed in.
        // Passing only the restricted 2002 still returns 1001, which is what remains after 2002 is
        // removed.
        assertEquals("1001", info.excludeAccounts(Arrays.asList(new AccountDetails2(restricted))).get(0).accountNumber);
        // The first acctInfo entry's availablebalance4calculation becomes its balance.
        assertEquals(new BigDecimal("500.00"), info.accounts.get(0).balance);
    }
}
