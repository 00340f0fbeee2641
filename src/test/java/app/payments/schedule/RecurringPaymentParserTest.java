/*
 * Runs RecurringPaymentParser.parseRecurringPayments over JSON arrays with a fixed Weekly/Monthly
 * frequency list and checks the Installment fields it fills: id, amount, next date, the matched
 * Frequency and a termination condition of NUMBER, END_DATE or NONE. A frequency code missing from
 * the offered list, or no frequency at all, leaves the schedule null and keeps the payment. A
 * missing amount makes the whole parse throw JSONException.
 */
package app.payments.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.transfers.Installment;
import app.bank.client.model.identity.AccountId;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

/** Recurring payments: amount, next date, the frequency picked from the offered ones and the termination rule. */
public class RecurringPaymentParserTest {

    /**
     * These are the offered frequencies. A payment's frequency code is checked against this list,
     * which is why Yearly finds no match.
     */
    private static final List<Frequency> FREQUENCIES = Arrays.asList(frequency("Weekly"), frequency("Monthly"));

    /**
     * Builds a Frequency whose identifier code and label are both the given code, so the
     * assertions can read identifier.code.
     */
    private static Frequency frequency(String code) {
        NamedId.NamedIdBuilder id = new NamedId.NamedIdBuilder();
        id.identifier = new AccountId(code);
        id.label = code;
        return new Frequency(new Frequency.FrequencyBuilder(id));
    }

    private static List<Installment> parse(String json) throws JSONException {
        return RecurringPaymentParser.parseRecurringPayments(new JSONArray(json), FREQUENCIES);
    }

    @Test
    public void countInTheTerminationLabelBecomesTheNumberOfPayments() throws JSONException {
        // The first label has words around the count and gives 12, and the bare label 24 gives 24.
        // The second entry also has no id or next_date and still parses.
        List<Installment> payments = parse("[{id:'7', amount:'$1,250.00', next_date:'03/15/2024', frequency:'Monthly',"
                + " termination_condition:'After 12 payments'},"
                + "{amount:'5', frequency:'Weekly', termination_condition:'24'}]");
        Installment first = payments.get(0);
        assertEquals("7", first.id);
        // The text $1,250.00 loses its dollar sign and comma and becomes 1250.00 with scale 2.
        // BigDecimal.equals also compares scale, so a value of 1250 would fail here.
        assertEquals(new BigDecimal("1250.00"), first.amount);
        // GregorianCalendar months start at zero, so month 2 is March.
        assertEquals(new GregorianCalendar(2024, 2, 15).getTime(), first.date);
        assertEquals("Monthly", first.schedule.frequency.identifier.code);
        assertEquals(TerminationType.NUMBER, first.schedule.terminationCondition.type);
        assertEquals(12, first.schedule.terminationCondition.value);
        assertEquals(24, payments.get(1).schedule.terminationCondition.value);
    }

    @Test
    public void namedTerminationRulesCarryTheEndDate() throws JSONException {
        // Covers three forms of the label: a named rule with a separate end_date, a label that
        // looks like a date, and a JSON null.
        List<Installment> payments = parse("[{amount:'10', frequency:'Weekly', termination_condition:'UntilDate', end_date:'12/31/2024'},"
                + "{amount:'10', frequency:'Weekly', termination_condition:'01/05/2025'},"
                + "{amount:'10', frequency:'Weekly', termination_condition:null}]");
        assertEquals(TerminationType.END_DATE, payments.get(0).schedule.terminationCondition.type);
        // Month index 11 is December. The END_DATE value comes from end_date, not from the label.
        assertEquals(new GregorianCalendar(2024, 11, 31).getTime(), payments.get(0).schedule.terminationCondition.value);
        // A date-like label is not a count.
        assertEquals(TerminationType.NONE, payments.get(1).schedule.terminationCondition.type);
        assertEquals(TerminationType.NONE, payments.get(2).schedule.terminationCondition.type);
        // A NONE condition carries a null value.
        assertNull(payments.get(2).schedule.terminationCondition.value);
    }

    @Test
    public void unknownFrequencyLeavesNoScheduleAndAmountIsRequired() throws JSONException {
        // Neither the unknown Yearly nor a missing frequency causes an error: both payments are
        // kept, each with a null schedule.
        List<Installment> payments = parse("[{amount:'10', frequency:'Yearly', termination_condition:'After 3'}, {amount:'1'}]");
        assertEquals(2, payments.size());
        assertNull(payments.get(0).schedule);
        assertNull(payments.get(1).schedule);
        // Amount is the key that must be present; without it the parse throws instead of skipping
        // the entry.
        try {
            parse("[{id:'1', frequency:'Weekly'}]");
            fail("a payment without amount must not parse");
        } catch (JSONException expected) {
        }
    }
}
