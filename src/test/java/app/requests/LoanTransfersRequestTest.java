/*
 * Tests LoanTransfersRequest.parse, which turns one JSON reply into a PaymentSetup with loan and
 * other accounts, lookup maps, one merged list of scheduled transfers, and cancel-option and
 * filter flags. Both tests parse the shared BODY on their own, so neither depends on the other's
 * state. The second test also parses minimal bodies to show the defaults when keys are missing.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** The loans dashboard's setup (loan_transfers): accounts and their loan flag, the transfers, and the cancel options. */
public class LoanTransfersRequestTest {

    /**
     * Unquoted keys and single-quoted strings are accepted by org.json's lenient JSONObject
     * parser. The reply holds one loan account L1, one other account C2, one monthly recurring
     * transfer R1 of 12 payments, and one percentage-based one-time transfer O1 from C2 to L1.
     */
    private static final String BODY = "{accounts:[{account_id:'L1', account_formatted:'Auto loan *11', is_loan:true, balances:['$12,000.00', '350.00']}],"
            + " other_accounts:[{account_id:'C2', account_nickname:'Checking', balances:['1,000.00']}],"
            + " recurring_transfers:[{id:'R1', from_account_id:'C2', to_account_id:'L1', amount:'350.00', start_date:'04/01/2024',"
            + "   is_recurring:true, can_edit:true, can_delete:true, type:'regular', recurring_exception:'', frequency_option:'Monthly',"
            + "   recurrence_option:'UntilTotalTransfersMade', recurrence_count:12}],"
            + " onetime_transfers:[{id:'O1', from_account_id:'C2', to_account_id:'L1', amount:'0', percentage:'12.5', start_date:'03/20/2024',"
            + "   type:'percent_of_balance', end_date:null}],"
            + " flags:['next_occurrence']}";

    @Test
    public void readsAccountsAndTransfers() throws JSONException {
        PaymentSetup setup = LoanTransfersRequest.parse(new JSONObject(BODY));
        assertTrue(setup.accounts.get(0).eligible);
        assertFalse(setup.otherAccounts.get(0).eligible);
        // Balance texts are read as BigDecimal with the dollar sign and thousands separator
        // removed, so '$12,000.00' becomes 12000.00 and keeps its two-place scale.
        assertEquals(Arrays.asList(new BigDecimal("12000.00"), new BigDecimal("350.00")), setup.accounts.get(0).amounts);
        // accountsById covers the other accounts too, and the map holds the same parsed instance,
        // not a copy.
        assertSame(setup.otherAccounts.get(0), setup.accountsById.get("C2"));
        assertSame(setup.accounts.get(0), setup.accountsByName.get("L1"));

        // One-time transfers are listed before recurring ones.
        List<ScheduledBill> all = setup.getAllBills();
        // O1 comes first even though R1 appears first in neither list order nor date.
        assertEquals("O1", all.get(0).id.value);
        ScheduledBill percent = all.get(0);
        // For a percent_of_balance transfer the percentage 12.5, not the amount '0', ends up in
        // balance.
        assertEquals(new BigDecimal("12.5"), percent.balance);
        assertNull(percent.endDate);
        ScheduledBill recurring = all.get(1);
        // start_date is read as MM/dd/yyyy: '04/01/2024' equals GregorianCalendar(2024, 3, 1),
        // because Calendar months count from zero.
        assertEquals(new GregorianCalendar(2024, 3, 1).getTime(), recurring.nextDate);
        assertEquals("Monthly", recurring.accountId);          // an empty exception falls back to the frequency option
        // recurrence_count 12 is kept as the text "12".
        assertEquals("12", recurring.amountText);
        // can_edit, can_delete and is_recurring are all true in BODY, so all three parsed flags
        // must be true.
        assertTrue(recurring.active && recurring.paid && recurring.recurring);
    }

    @Test
    public void cancelOptionsAndEligibilityFilterFollowTheReply() throws JSONException {
        PaymentSetup setup = LoanTransfersRequest.parse(new JSONObject(BODY));
        // The single flag 'next_occurrence' turns on the next-occurrence cancel option and leaves
        // the series option off.
        assertTrue(setup.isNextOccurrence());
        assertFalse(setup.isSeries());
        // The loan/non-loan account filter of the dashboard and the create screen runs unless the server skips it.
        assertFalse(setup.ready);
        // ready turns true only when the reply sets skip_eligibility_filter.
        assertTrue(LoanTransfersRequest.parse(new JSONObject("{skip_eligibility_filter:true}")).ready);

        // An empty object must still give empty lists and false flags rather than nulls or
        // exceptions.
        PaymentSetup empty = LoanTransfersRequest.parse(new JSONObject("{}"));
        assertTrue(empty.accounts.isEmpty());
        assertTrue(empty.getAllBills().isEmpty());
        assertFalse(empty.isNextOccurrence() || empty.isSeries());
        // L1 is the only loan account, so the check passes for accounts and fails for
        // otherAccounts, whose C2 has no is_loan.
        assertTrue(setup.allHaveFlag(setup.accounts, true));
        assertFalse(setup.allHaveFlag(setup.otherAccounts, true));
        // On an empty list the check passes, because no entry contradicts the flag.
        assertTrue(empty.allHaveFlag(empty.accounts, false));
    }
}
