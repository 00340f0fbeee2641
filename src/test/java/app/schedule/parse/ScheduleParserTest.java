/*
 * Checks how ScheduleParser.parseSchedules turns a JSON array of scheduled or past transfers into
 * ScheduleDetails. Each account is looked up by number and by internal id in two maps built from
 * two fixture accounts. Each fixture account offers one frequency, and recurring items take their
 * frequency label from the account that offers the option. The tests cover field parsing,
 * fallbacks for accounts and frequencies that are not found, how a series ends, and the items that
 * make the whole parse throw.
 */
package app.schedule.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.bank.client.model.identity.AccountId;
import app.schedule.query.ScheduleDetails;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transfers reply's scheduled/historical items as the transfer list shows them (TransfersRequest). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleParserTest {

    /**
     * Both maps hold the same two accounts, keyed by account number here and by internal id below,
     * and parse passes both to the parser.
     */
    private final Map<String, AccountSummary> byNumber = new HashMap<>();
    private final Map<String, AccountSummary> byInternalId = new HashMap<>();
    /**
     * checking offers only Monthly and savings only Weekly, so a Yearly option in a test is
     * offered by no account.
     */
    private final AccountDetails2 checking = account("1001", "chk-1", frequency("Monthly", "Every month"));
    private final AccountDetails2 savings = account("2002", "sav-2", frequency("Weekly", "Every week"));

    {
        // Instance initializers run in source order, so both accounts already exist when the maps
        // are filled.
        for (AccountDetails2 a : Arrays.asList(checking, savings)) {
            byNumber.put(a.getAccountNumber(), a);
            byInternalId.put(a.getInternalId(), a);
        }
    }

    /**
     * Builds a Frequency whose identifier is the option id the reply names and whose label is the
     * display text.
     */
    private static Frequency frequency(String id, String label) {
        NamedId.NamedIdBuilder b = new NamedId.NamedIdBuilder();
        b.identifier = new AccountId(id);
        b.label = label;
        return new Frequency(new Frequency.FrequencyBuilder(b));
    }

    private static AccountDetails2 account(String number, String internalId, Frequency... frequencies) {
        AccountDetails2.AccountParams p = new AccountDetails2.AccountParams();
        p.accountNumber = number;
        p.internalId = internalId;
        // limits holds the account's offered frequencies, which recurring items are matched
        // against.
        p.limits = Arrays.asList(frequencies);
        return new AccountDetails2(p);
    }

    private List<ScheduleDetails> parse(String json) throws JSONException {
        // org.json accepts the single-quoted values and unquoted names used in these test strings.
        return ScheduleParser.parseSchedules(new JSONArray(json), byNumber, byInternalId);
    }

    @Test
    public void oneTimeTransferReadsAmountAccountsFlagsAndDate() throws JSONException {
        // from_account_id is an account number and to_account_id is an internal id, so each map is
        // used once.
        ScheduleDetails s = parse("[{schedule_id:'S1', id:'T1', amount:'$1,250.50', from_account_id:'1001',"
                + " to_account_id:'sav-2', status:'Scheduled', is_pending:true, can_edit:true, can_delete:false,"
                + " type:'internal', start_date:'03/14/2024', description:'rent'}]").get(0);

        // schedule_id and id are kept as AccountIds in fromAccount and toAccount, and schedule_id
        // is also kept as a string.
        assertEquals(new AccountId("S1"), s.fromAccount);
        assertEquals(new AccountId("T1"), s.toAccount);
        assertEquals("S1", s.scheduleId);
        // The dollar sign and thousands comma are dropped; the expected value keeps scale 2, which
        // BigDecimal.equals also compares.
        assertEquals(new BigDecimal("1250.50"), s.amountValue);
        // assertSame shows the parser hands back the map's own instance, not a copy.
        assertSame(checking, s.fromAccountDetail);
        assertSame(savings, s.toAccountDetail);
        assertEquals("Scheduled", s.status);
        assertTrue(s.pending);
        assertTrue(s.canEdit);
        assertFalse(s.canDelete);
        assertEquals("internal", s.type);
        // start_date is month/day/year text; GregorianCalendar counts months from zero, so month
        // 03 is index 2.
        assertEquals(new GregorianCalendar(2024, 2, 14).getTime(), s.startDate);
        // Without is_recurring, the item is one-time and has no recurrence.
        assertFalse(s.recurring);
        assertNull(s.recurrence);
        assertEquals("rent", s.description);
    }

    @Test
    public void unknownAccountsFallBackToTheFormattedNumber() throws JSONException {
        List<ScheduleDetails> list = parse("[{schedule_id:'S1', id:'T1', start_date:'03/14/2024',"
                + " from_account_id:'gone', from_account_formatted:'chk-1',"
                + " to_account_id:'gone', to_account_formatted:'x5678'},"
                + " {schedule_id:'S2', id:'T2', start_date:'03/15/2024'}]");

        // When from_account_id matches neither map, from_account_formatted is looked up instead,
        // and it too may match an internal id.
        assertSame("formatted id found among the internal ids", checking, list.get(0).fromAccountDetail);
        // A formatted value that matches nothing becomes a new account that holds it as its
        // internal id, with an empty name.
        assertEquals("x5678", list.get(0).toAccountDetail.getInternalId());
        assertEquals("", list.get(0).toAccountDetail.getName());
        // An item with no account fields still gets an account object with an empty internal id,
        // and its missing amount stays null.
        assertEquals("", list.get(1).fromAccountDetail.getInternalId());
        assertNull(list.get(1).amountValue);
    }

    @Test
    public void recurringTransfersGetFrequencyNameAndTermination() throws JSONException {
        List<ScheduleDetails> list = parse("["
                + "{schedule_id:'1', id:'1', start_date:'03/14/2024', is_recurring:true, frequency_option:'Monthly',"
                + "  recurrence_count:'12', end_date:'12/31/2024'},"
                + "{schedule_id:'2', id:'2', start_date:'03/14/2024', is_recurring:true, frequency_option:'Weekly',"
                + "  recurrence_count:'', end_date:'12/31/2024', recurring_frequency4display:'Each Friday'},"
                + "{schedule_id:'3', id:'3', start_date:'03/14/2024', is_recurring:true, frequency_option:'Yearly'},"
                + "{schedule_id:'4', id:'4', start_date:'03/14/2024', is_recurring:true, frequency_option:'OneTime'},"
                + "{schedule_id:'5', id:'5', start_date:'03/14/2024', is_recurring:true, recurring_exception:'Skipped'}]");

        // Option Monthly is offered by checking, so its label comes from there; recurrence_count
        // 12 gives a NUMBER end even though end_date is also set.
        ScheduleDetails monthly = list.get(0);
        assertTrue(monthly.recurring);
        assertEquals(new AccountId("Monthly"), monthly.recurrence.frequency.identifier);
        assertEquals("Every month", monthly.recurrence.frequency.label);
        assertEquals(TerminationType.NUMBER, monthly.recurrence.terminationCondition.type);
        assertEquals(12, ((Number) monthly.recurrence.terminationCondition.value).intValue());

        ScheduleDetails weekly = list.get(1);
        // An empty count falls through to end_date, and recurring_frequency4display replaces the
        // account's label.
        assertEquals("Each Friday", weekly.recurrence.frequency.label);
        assertEquals(TerminationType.END_DATE, weekly.recurrence.terminationCondition.type);
        assertEquals(new GregorianCalendar(2024, 11, 31).getTime(), (Date) weekly.recurrence.terminationCondition.value);

        // With neither a count nor an end date, the series ends with NONE and a null value.
        ScheduleDetails yearly = list.get(2);
        assertEquals("no account offers it: the option id is its name", "Yearly", yearly.recurrence.frequency.label);
        assertEquals(TerminationType.NONE, yearly.recurrence.terminationCondition.type);
        assertNull(yearly.recurrence.terminationCondition.value);

        // is_recurring true is overridden when the option is OneTime.
        assertFalse("a OneTime frequency is not recurring", list.get(3).recurring);

        // recurring_exception without a frequency_option becomes the frequency, serving as both
        // identifier and label.
        ScheduleDetails skipped = list.get(4);
        assertTrue(skipped.recurring);
        assertEquals(new AccountId("Skipped"), skipped.recurrence.frequency.identifier);
        assertEquals("Skipped", skipped.recurrence.frequency.label);
    }

    @Test
    public void itemWithoutItsIdsOrStartDateFailsTheReply() {
        // The items lack, in turn, schedule_id, id, start_date, a frequency_option for a recurring
        // item, and a numeric recurrence_count.
        for (String item : new String[] {"{id:'1', start_date:'03/14/2024'}", "{schedule_id:'1', start_date:'03/14/2024'}",
                "{schedule_id:'1', id:'1'}", "{schedule_id:'1', id:'1', start_date:'03/14/2024', is_recurring:true}",
                "{schedule_id:'1', id:'1', start_date:'03/14/2024', is_recurring:true, frequency_option:'Monthly',"
                        + " recurrence_count:'many'}"}) {
            try {
                parse("[" + item + "]");
                // fail throws AssertionError, which is not an Exception, so the catch below does
                // not swallow it if parse unexpectedly succeeds.
                fail(item);
            } catch (Exception expected) {
                // no list is built from such a reply
            }
        }
    }
}
