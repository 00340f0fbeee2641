/*
 * Tests business payments in two steps. PaymentData is built from a payments reply and checked for
 * its frequency, end-condition and originator options. A Payment is then sent through
 * RetailPaymentCreateRequest to the loopback ServiceStub, and the request body the stub kept is
 * checked field by field. Payments come from the recurring helper, which takes the originator and
 * method from the parsed data, so the send tests depend on the options setUp builds.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;

import app.core.api.model.response.ApiResponse2;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.billpay.RecurringSchedule;
import payments.model.Payee;
import payments.model.Payment;
import payments.model.PaymentData;
import payments.model.PaymentMethod;

/** Business payments: the recurrence options read from the payments reply and a recurring payment's schedule sent back in the service's terms. */
@RunWith(RobolectricTestRunner.class)
public class RetailPaymentCreateRequestTest {

    /**
     * Each test gets its own stub server, so bodies kept from one test do not carry over.
     */
    @Rule
    public final ServiceStub stub = new ServiceStub();
    /**
     * Rebuilt before each test from the same reply.
     */
    private PaymentData data;

    private static JSONObject named(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    /**
     * Builds an originating entry, with separate flags for ACH and wire use.
     */
    private static JSONObject origin(String id, boolean ach, boolean wire) throws JSONException {
        return new JSONObject().put("originating_identifier", id).put("originating_name", "Origin " + id)
                .put("is_ach_use_enabled", ach).put("is_wire_use_enabled", wire);
    }

    @Before
    public void setUp() throws Exception {
        // The reply offers three originators: A1 for ACH only, W1 for wire only, and B1 for both.
        // It also lists four end conditions, the last with the id "Sometimes", and three payment
        // methods, one of them ACH_BATCH. The lists of payees and payments are empty.
        data = new PaymentData(new JSONObject()
                .put("options", new JSONObject().put("is_same_day_ach_credit_enabled", true).put("is_same_day_ach_debit_enabled", false)
                        .put("originating_ids", new JSONArray().put(origin("A1", true, false)).put(origin("W1", false, true))
                                .put(origin("B1", true, true)))
                        .put("recurring_frequencies", new JSONArray().put(named("OneTime", "Once")).put(named("Monthly", "Monthly")))
                        .put("recurring_terminateconditionoptions", new JSONArray().put(named("UntilTotalPayments", "Number of payments"))
                                .put(named("UntilEndDate", "End date")).put(named("UntilCanceled", "Until cancelled"))
                                .put(named("Sometimes", "?"))))
                .put("paymentoptions", new JSONArray().put(named("ACH", "ACH")).put(named("ACH_BATCH", "Batch")).put(named("Wire", "Wire")))
                .put("payees", new JSONArray()).put("scheduledpayments", new JSONArray()).put("historypayments", new JSONArray()));
    }

    @Test
    public void optionsGiveFrequenciesEndConditionsAndOriginatorsPerMethod() {
        // The OneTime entry becomes the default frequency and is left out of otherFrequencies, so
        // only Monthly remains.
        assertTrue(data.options.defaultFrequency.oneTime);
        assertEquals(1, data.options.otherFrequencies.size());
        assertEquals("Monthly", data.options.otherFrequencies.get(0).getId().value);
        // Known end-condition ids map in reply order to NUMBER, END_DATE and NONE, and the id
        // "Sometimes" is dropped.
        assertEquals(Arrays.asList(TerminationType.NUMBER, TerminationType.END_DATE, TerminationType.NONE), data.options.terminateConditions);
        // The label of a TerminationType value matches the name the reply gave for its id.
        assertEquals("Number of payments", TerminationType.NUMBER.label);
        assertTrue(data.options.sameDayCreditEnabled);
        assertFalse(data.options.sameDayDebitEnabled);

        // ACH and ACH_BATCH both get the two ACH-enabled originators, A1 and B1.
        assertEquals(2, data.originatingFilter.originatingFor("ACH").size());
        assertEquals(2, data.originatingFilter.originatingFor("ACH_BATCH").size());
        assertEquals("W1", data.originatingFilter.originatingFor("Wire").get(0).id.value);
        // A method the options never mention gets an empty list, not null.
        assertTrue(data.originatingFilter.originatingFor("RDC").isEmpty());
        // Three methods minus the one batch method leaves two.
        assertEquals(2, data.nonBatchMethods().size());
        assertEquals("Batch", data.achBatchMethod().name);
    }

    /**
     * Builds an editable payment due 01/15/2024 (month 0 is January). It uses the first parsed
     * payment method and the first ACH originator, A1, and sets a monthly schedule with the given
     * end condition and value.
     */
    private Payment recurring(TerminationType end, Object value) {
        Payment payment = new Payment();
        payment.isEditable = true;
        payment.payee = new Payee();
        payment.payee.requestName = "py1";
        payment.paymentMethod = data.paymentMethods.get(0);
        // reference is the field sent as amount.
        payment.reference = "150.00";
        payment.dueDate = new GregorianCalendar(2024, 0, 15).getTime();
        payment.status = "1001";
        payment.originatingAccount = data.originatingFilter.originatingFor("ACH").get(0);
        payment.approval = new RecurringSchedule(data.options.otherFrequencies.get(0), new NavigationPolicy(end, value));
        return payment;
    }

    @Test
    public void aRecurringPaymentSendsItsScheduleInTheServicesTerms() throws Exception {
        stub.raw("createscheduleretailpluspayment", "{\"code\":\"200\",\"message\":\"Scheduled\",\"id\":\"P77\"}");
        // An end of NUMBER with 6 payments is sent as terminate_condition "UntilTotalPayments"
        // with until_total_payments "6".
        ApiResponse2 response = new RetailPaymentCreateRequest(recurring(TerminationType.NUMBER, 6)).call();
        JSONObject sent = stub.requests.get("createscheduleretailpluspayment");
        assertEquals("py1", sent.getString("payee_id"));
        assertEquals("150.00", sent.getString("amount"));
        // Dates are sent as MM/dd/yyyy.
        assertEquals("01/15/2024", sent.getString("effectivedate"));
        assertEquals("false", sent.getString("is_same_day"));
        assertEquals("A1", sent.getString("originating_identifier"));
        assertEquals("Monthly", sent.getString("frequency"));
        assertEquals("UntilTotalPayments", sent.getString("terminate_condition"));
        assertEquals("6", sent.getString("until_total_payments"));
        // The id from the reply comes back in the response extras.
        assertEquals("P77", response.getExtras().getString("com.dortevik.intent.extra.ID"));

        // The reply id is the text "null", which must reach the extras as a real null.
        stub.raw("createscheduleretailpluspayment", "{\"code\":\"200\",\"message\":\"Scheduled\",\"id\":\"null\"}");
        // Month 11 is December, so the end date is sent as "12/31/2024" under until_end_date.
        response = new RetailPaymentCreateRequest(recurring(TerminationType.END_DATE, new GregorianCalendar(2024, 11, 31).getTime())).call();
        sent = stub.requests.get("createscheduleretailpluspayment");
        assertEquals("UntilEndDate", sent.getString("terminate_condition"));
        assertEquals("12/31/2024", sent.getString("until_end_date"));
        // Only the field that belongs to the chosen end condition is sent.
        assertFalse(sent.has("until_total_payments"));
        assertNull(response.getExtras().getString("com.dortevik.intent.extra.ID"));
    }

    @Test
    public void aNewOneTimePaymentSendsNoSchedule() throws Exception {
        stub.reply("createretailpayment", 200, "Created");
        Payment payment = recurring(TerminationType.NUMBER, 6);
        // With isEditable off and isScheduled on, the request goes to createretailpayment. No
        // schedule is sent, though the helper still attached one.
        payment.isEditable = false;
        payment.isScheduled = true;
        new RetailPaymentCreateRequest(payment).call();
        JSONObject sent = stub.requests.get("createretailpayment");
        assertFalse(sent.has("frequency") || sent.has("terminate_condition"));
        // Flags are sent as the texts "true" and "false".
        assertEquals("true", sent.getString("is_credit"));
    }
}
