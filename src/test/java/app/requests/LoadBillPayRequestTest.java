/*
 * Loads the bill pay profile through LoadBillPayRequest, which sends an impl parameter with the
 * billpayments call. The reply becomes a BillPayConfig that is returned in an ObjectResponse and
 * stored as the DataStore profile value. Frequencies keep their reply order; the recurring list
 * leaves out Once, and each frequency gets nested options from frequencyOptionParams under its
 * code. Termination options accept id/label or name/description pairs. History puts pending
 * payments first and keeps recurring fields as strings.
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
import java.util.ArrayList;
import java.util.List;

import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.billpay.Frequency;
import app.core.api.model.response.ObjectResponse;
import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;
import app.data.AppState;

/** The iPay bill pay profile: accounts, payees, frequencies (recurring ones without "Once"), terminations and history. */
@RunWith(RobolectricTestRunner.class)
public class LoadBillPayRequestTest {

    @Rule
    public final ServiceStub stub = new ServiceStub();

    private static JSONObject option(String id, String label) throws JSONException {
        return new JSONObject().put("id", id).put("label", label);
    }

    /**
     * pending is a string flag, and 1 marks a pending payment, as the history order shows.
     */
    private static JSONObject payment(String id, String pending) throws JSONException {
        return new JSONObject().put("billpayment_id", id).put("billpaymentAmount4calculation", "25.00")
                .put("billpaymentPending", pending).put("billpaymentDate", "04/01/2024");
    }

    /**
     * The full profile: Monthly's params hold one option with two sub-options, terminateOptions
     * mixes id/label and name/description, and the history has b2 and b4 pending and b3 recurring.
     */
    private static JSONObject profile() throws JSONException {
        return new JSONObject()
                .put("options", new JSONObject().put("useDeliverByDateModel", true))
                .put("acctInfo", new JSONArray().put(new JSONObject().put("nickname", "Checking").put("accountnumber", "1001")
                        .put("accountIDFormatted", "*1001")))
                .put("payeeInfo", new JSONArray().put(new JSONObject().put("id", "p1").put("name", "Power Co")
                        .put("earliestDeliverByDate", "04/03/2024")))
                .put("frequencyOptionParams", new JSONObject().put("Monthly", new JSONArray().put(option("Monthly", "Day of month")
                        .put("options", new JSONArray().put(option("15", "15th")).put(option("L", "Last day"))))))
                .put("frequencyOptions", new JSONArray().put(option("Once", "One time")).put(option("Weekly", "Every week"))
                        .put(option("Monthly", "Every month")))
                .put("terminateOptions", new JSONArray().put(option("UntilCanceled", "Until I cancel"))
                        .put(new JSONObject().put("name", "UntilTotalPayments").put("description", "Number of payments")))
                .put("billpaymentHistory", new JSONArray().put(payment("b1", "0")).put(payment("b2", "1"))
                        .put(payment("b3", "0").put("billpaymentFrequency", option("Monthly", "Every month")
                                .put("values", new JSONArray().put("15"))).put("billpaymentRemainingCount", "5")
                                .put("recurring_terminate_condition", option("UntilTotalPayments", "Number of payments"))
                                .put("is_recurring", true))
                        .put(payment("b4", "1")));
    }

    /**
     * On a failed reply data is null, and load returns it unchanged.
     */
    @SuppressWarnings("unchecked")
    private static BillPayConfig load() {
        return ((ObjectResponse<BillPayConfig>) new LoadBillPayRequest().call()).data;
    }

    private static List<String> codes(List<Frequency> frequencies) {
        List<String> out = new ArrayList<>();
        for (Frequency frequency : frequencies) {
            out.add(frequency.code);
        }
        return out;
    }

    @Test
    public void readsTheProfileWithRecurringFrequenciesWithoutOnce() throws Exception {
        stub.reply("billpayments", 200, profile());
        BillPayConfig config = load();
        assertEquals("RALTEVIA_IPAY", stub.requests.get("billpayments").getString("impl"));

        assertTrue(config.deliveryInfo.deliverByDateModel);
        // onetimeRecurringModification stays false when the options object holds only
        // useDeliverByDateModel.
        assertFalse(config.deliveryInfo.onetimeRecurringModification);
        assertEquals("*1001", config.accounts.get(0).accountIdFormatted);
        assertEquals("Power Co", config.payees.get(0).name);
        // No nickname key leaves the field null.
        assertNull(config.payees.get(0).nickname);
        // The full list keeps reply order and includes Once, while the recurring list drops only
        // Once.
        assertEquals(List.of("Once", "Weekly", "Monthly"), codes(config.frequencyOptions));
        assertEquals(List.of("Weekly", "Monthly"), codes(config.recurringFrequencies));
        // Monthly's params are matched to the frequency by its code: the first option's second
        // sub-option is labelled Last day.
        assertEquals("Last day", config.frequencyOptions.get(2).options.get(0).options.get(1).label);
        // Weekly has no params entry, so its options are empty rather than null.
        assertTrue(config.frequencyOptions.get(1).options.isEmpty());
        // The second terminate option uses name/description, yet it fills id and label.
        assertEquals("UntilTotalPayments", config.terminationOptions.get(1).id);
        assertEquals("Number of payments", config.terminationOptions.get(1).label);
        // The store holds the same config object that the call returned.
        assertSame(config, ((DataStore) AppState.environment).profile.value);
    }

    @Test
    public void historyListsPendingPaymentsFirstAndKeepsTheSchedule() throws Exception {
        stub.reply("billpayments", 200, profile());
        List<BillPayment> history = load().history;
        List<String> ids = new ArrayList<>();
        for (BillPayment payment : history) {
            ids.add(payment.id);
        }
        // The pending b2 and b4 come first and the others follow, each group in reply order.
        assertEquals(List.of("b2", "b4", "b1", "b3"), ids);
        BillPayment recurring = history.get(3);
        assertEquals(new BigDecimal("25.00"), recurring.amount);
        // The frequency is kept as its id string, the values come from the frequency object, and
        // the count stays the text 5.
        assertEquals("Monthly", recurring.recurringFrequency);
        assertEquals(List.of("15"), recurring.scheduleValues);
        assertEquals("5", recurring.recurringCount);
        assertEquals("UntilTotalPayments", recurring.endCondition.id);
        // recurringStartDate is taken from the payment date.
        assertEquals("04/01/2024", DateFormatter.format(recurring.recurringStartDate));
        // b1 has no is_recurring key, so recurring is false.
        assertFalse(history.get(2).recurring);
    }

    @Test
    public void onlyOnceGivesNoRecurringFrequencyAndAMissingPartFailsTheCall() throws Exception {
        // Only Once is offered, so no recurring frequency remains; options is also removed, which
        // leaves deliveryInfo null.
        JSONObject once = profile().put("frequencyOptions", new JSONArray().put(option("Once", "One time")));
        once.remove("options");
        stub.reply("billpayments", 200, once);
        BillPayConfig config = load();
        assertTrue(config.recurringFrequencies.isEmpty());
        assertNull(config.deliveryInfo);

        JSONObject broken = profile();
        // payeeInfo is required, and without it call() throws.
        broken.remove("payeeInfo");
        stub.reply("billpayments", 200, broken);
        try {
            load();
            fail("a profile without payees must fail the call");
        } catch (Exception expected) {
            assertTrue(expected instanceof JSONException);
        }

        // Status 201 gives a response with null data, not an exception.
        stub.reply("billpayments", 201, "Bill pay is unavailable");
        assertNull(load());
    }
}
