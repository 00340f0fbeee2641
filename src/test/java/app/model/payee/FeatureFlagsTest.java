/*
 * Parses one bill-pay reply, written as lenient JSON, into FeatureFlags, then checks the switches,
 * the payees with their nested address and recurrence, and the payments, which are tied to their
 * payees by payee id. Both tests build a new FeatureFlags from the same REPLY text, so nothing is
 * shared between them.
 */
package app.model.payee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.domain.shared.payment.PayeeField;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;

/** Picture bill pay (ppbillpayments): the switches, payees, their payments and schedules. */
public class FeatureFlagsTest {

    /**
     * Two payees and two payments: P1 has a monthly series ending after 10 payments, X1 is a
     * one-time picture payment for P2, and X2 is a monthly payment for P1 running until 31 Dec;
     * dates are MM/dd/yyyy.
     */
    private static final String REPLY = "{ppb_api_enabled:true, show_alternate_dates:true, payee_fields:['PAYER','NICKNAME'],"
            + " nonbusinessdayrecords:[{id:'n1', option:'before', label:'Pay the business day before'}],"
            + " payees:[{id:'P1', name:'Electric Co', nickname:null, accountnumber:'5551', lastpaymentamount:'$84.10', lastpaymentdate:'02/01/2024',"
            + "   address:{street:'1 Main St', city:'Springfield', state:'IL', zip:'62701'},"
            + "   recurringpayment:{id:'R9', amount:'84.10', recurrence:{frequency_id:'Monthly', frequency_label:'Monthly',"
            + "     terminatecondition:'UntilTotalTransfersMade', untiltotalpayments:10}}},"
            + "  {id:'P2', name:'Water', nickname:'Water bill'}],"
            + " payments:[{id:'X1', payee_id:'P2', amount:'20.00', date:'03/05/2024', picture_id:'pic7', cancellable:true,"
            + "   deliveryoption:{id:'std', name:'Standard', fee:'0.00', deliverydate:'03/08/2024'},"
            + "   recurrence:{frequency_id:'OneTime'}},"
            + "  {id:'X2', payee_id:'P1', amount:'84.10', recurrence:{frequency_id:'Monthly', terminatecondition:'UntilButNotAfterDate',"
            + "   untilbutnotafterdate:'12/31/2024'}}]}";

    @Test
    public void readsSwitchesPayeesAndNonBusinessDayChoices() throws Exception {
        // enabled comes out true with no enabled key, sendFirst stays false, and only PAYER is
        // kept from payee_fields.
        FeatureFlags state = new FeatureFlags(new JSONObject(REPLY));
        assertTrue(state.enabled);
        assertTrue(state.ppbApiEnabled);
        assertTrue(state.showAlternateDates);
        assertFalse(state.sendFirst);
        assertEquals(Arrays.asList(PayeeField.PAYER), state.payeeFields);
        // A lookup by an unknown id gives null.
        assertEquals("Pay the business day before", state.nonBusinessRecords.findById("n1").label);
        assertNull(state.nonBusinessRecords.findById("n2"));

        // toString gives the nickname when there is one and the name otherwise, so Electric Co
        // shows its name and Water shows "Water bill".
        Payee electric = state.findPayee("P1");
        assertEquals("Electric Co", electric.toString());
        assertEquals("Water bill", state.findPayee("P2").toString());
        assertEquals("62701", electric.address.zipCode);
        // "$84.10" becomes 84.10 without the dollar sign.
        assertEquals(new BigDecimal("84.10"), electric.lastPaymentAmount);
        assertTrue(electric.isRecurring());
        assertFalse(state.findPayee("P2").isRecurring());
        // UntilTotalTransfersMade becomes NUMBER with the count 10, and the payment info links
        // back to the same payee object.
        assertEquals(TerminationType.NUMBER, electric.paymentInfo.recurrence.terminationCondition.type);
        assertEquals(10, electric.paymentInfo.recurrence.terminationCondition.value);
        assertSame(electric, electric.paymentInfo.payee);
        assertFalse(new FeatureFlags(new JSONObject("{enabled:false}")).enabled);
    }

    @Test
    public void paymentsBelongToTheirPayees() throws Exception {
        FeatureFlags state = new FeatureFlags(new JSONObject(REPLY));
        // Looked up by payee id; picture_id sets both imageSubmitted and imageId, and
        // cancellable:true gives the link "cancel", while X2, which has no such key, gets null.
        Payment picture = state.findPaymentByPayeeId("P2");
        assertEquals("X1", picture.paymentId);
        assertTrue(picture.imageSubmitted);
        assertEquals("pic7", picture.imageId);
        assertEquals("cancel", picture.cancelLink);
        // '03/05/2024' is month index 2; the delivery date compares as a Date, and a fee of 0.00
        // has signum 0.
        assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), picture.sendDate.getTime());
        assertEquals(new GregorianCalendar(2024, 2, 8).getTime(), picture.deliveryMethod.deliveryDate);
        assertEquals(0, picture.deliveryMethod.fee.signum());
        // A one-time schedule is scheduled but not a series.
        assertTrue(picture.isScheduled());
        assertFalse(picture.isRecurring());

        // getPayment takes a payee id too; the until date becomes the end value, and the payment
        // shares its payee's payment info.
        Payment monthly = state.getPayment("P1");
        assertEquals("X2", monthly.id);
        assertTrue(monthly.isSeries());
        assertNull(monthly.cancelLink);
        assertEquals(new GregorianCalendar(2024, 11, 31).getTime(), monthly.schedule.terminationCondition.value);
        assertSame(state.findPayee("P1").paymentInfo, monthly.paymentInfo);
        assertNull(state.findPaymentByPayeeId("P3"));
    }
}
