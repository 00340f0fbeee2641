/*
 * PaymentJsonParser is fed JSON written in org.json's lenient syntax (unquoted keys, single-quoted
 * strings), and the tests check the Payment, PaymentRequest, Payee and IdentifiedBill values it
 * returns. Every payment case goes through payment(), which parses against a fresh options()
 * carrying the default "OneTime" frequency and the recurring "Weekly" and "Monthly" ones. The
 * batch, payee and tax cases call the parser's other static entry points directly. The assertions
 * record which model field each JSON key fills, so a field's name here is no guide to what it
 * holds.
 */
package e.f.f.j.payments.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.bank.client.model.identity.AccountId;
import app.data.KeyedStore;
import app.model.bill.IdentifiedBill;
import app.model.bill.IdentifiedBill.BillWithId;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import payments.model.Payee;
import payments.model.Payment;
import payments.model.PaymentOptions;
import payments.model.PaymentRequest;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Business payments (retailpayments): payments, batches, payees and tax payments as the FenbeRia screens read them. */
public class PaymentJsonParserTest {

    /**
     * The code becomes both the NamedId's identifier (wrapped in an AccountId) and its label. The
     * second argument goes to builder.repeating, so options() builds "OneTime" with true and the
     * two recurring codes with false.
     */
    private static Frequency frequency(String code, boolean oneTime) {
        NamedId.NamedIdBuilder id = new NamedId.NamedIdBuilder();
        id.identifier = new AccountId(code);
        id.label = code;
        Frequency.FrequencyBuilder builder = new Frequency.FrequencyBuilder(id);
        builder.repeating = oneTime;
        return new Frequency(builder);
    }

    /**
     * The recurring list holds only Weekly and Monthly, so any other recurring_frequency is
     * refused. The default frequency is what a payment without is_recurring ends up with.
     */
    private static PaymentOptions options() {
        PaymentOptions options = new PaymentOptions();
        options.defaultFrequency = frequency("OneTime", true);
        options.recurringFrequencies = Arrays.asList(frequency("Weekly", false), frequency("Monthly", false));
        return options;
    }

    /**
     * Each call builds new options, so nothing one parse does to them can reach the next.
     */
    private static Payment payment(String json) throws JSONException {
        return PaymentJsonParser.parsePayment(new JSONObject(json), options());
    }

    @Test
    public void recurringPaymentsGetTheirScheduleAndOthersTheDefault() throws JSONException {
        // 'UntilTotalPayments' maps to TerminationType.NUMBER, and the count of 6 comes from
        // recurring_until_total_payments. A recurring payment comes back editable.
        Payment byCount = payment("{is_recurring:true, recurring_frequency:'Monthly', recurring_terminatecondition:'UntilTotalPayments',"
                + " recurring_until_total_payments:6}");
        assertEquals("Monthly", byCount.approval.frequency.identifier.value);
        assertEquals(TerminationType.NUMBER, byCount.approval.terminationCondition.type);
        assertEquals(6, byCount.approval.terminationCondition.value);
        assertTrue(byCount.isEditable);

        Payment byDate = payment("{is_recurring:true, recurring_frequency:'Weekly', recurring_terminatecondition:'UntilEndDate',"
                + " recurring_until_end_date:'06/30/2024'}");
        assertEquals(TerminationType.END_DATE, byDate.approval.terminationCondition.type);
        // Dates are read as MM/dd/yyyy. GregorianCalendar months are zero-based, so month 5 here
        // is June, matching '06/30/2024'.
        assertEquals(new GregorianCalendar(2024, 5, 30).getTime(), byDate.approval.terminationCondition.value);

        // With no is_recurring the default frequency is used and the payment is not editable.
        // effectivedate becomes dueDate (month 2 is March) and amount4Calculation becomes total.
        // With no action_audit_logs, history is an empty list rather than null.
        Payment once = payment("{effectivedate:'03/15/2024', amount4Calculation:'2500.00'}");
        assertEquals("OneTime", once.approval.frequency.identifier.value);
        assertFalse(once.isEditable);
        assertEquals(new GregorianCalendar(2024, 2, 15).getTime(), once.dueDate);
        assertEquals(new BigDecimal("2500.00"), once.total);
        assertTrue(once.history.isEmpty());
        // A recurring frequency that options() does not list makes parsePayment throw
        // IllegalArgumentException instead of falling back to the default.
        try {
            payment("{is_recurring:true, recurring_frequency:'Daily'}");
            fail("a frequency the options do not offer must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void approvalStatusFallsBackToTheStatusText() throws JSONException {
        // recurrenceType 1 puts the payment in the approvals list (PaymentData.recurringPayments).
        assertEquals(1, payment("{status:'Awaiting 2nd Approval'}").recurrenceType);
        assertEquals(1, payment("{status:'Awaiting Approval'}").recurrenceType);
        // The text match is case-sensitive, so the lowercase form is not recognised and gives -1.
        assertEquals(-1, payment("{status:'awaiting approval'}").recurrenceType);
        // When status_id is present it wins over the status text.
        assertEquals(4, payment("{status:'Awaiting Approval', status_id:4}").recurrenceType);
    }

    @Test
    public void filesAndBatchesCarryTheirTotals() throws JSONException {
        // A file record (is_fileinfo) reads its display totals, strips the dollar sign and
        // thousands separators, and comes back locked with no payment request.
        Payment file = payment("{is_fileinfo:true, filename:'payroll.ach', totaldebits4Display:'$1,200.00',"
                + " totalcredits4Display:'$1,150.00', batchcount:3, unbalanced:true,"
                + " action_audit_logs:[{name:'Jane', status:'Approved', updateddate:'03/14/2024', reason:'ok'}]}");
        assertTrue(file.isLocked);
        assertEquals("payroll.ach", file.memo);
        // "$1,200.00" becomes 1200.00 with its two decimals kept. BigDecimal.equals compares
        // scale, so 1200 with no decimals would fail here.
        assertEquals(new BigDecimal("1200.00"), file.amount);
        assertEquals(new BigDecimal("1150.00"), file.feeAmount);
        assertEquals(3, file.recurrenceCount);
        assertTrue(file.isSameDay);
        assertFalse(file.hasPaymentRequest());
        // Each audit-log entry becomes one history item, with its status as the item's type.
        assertEquals("Approved", file.history.get(0).type);

        // A batch method gives a payment that reports isRecurring and carries a PaymentRequest.
        // Its paymentId comes from batchconfig_id, its reference from name and its amount from
        // creditamount4Calculation, with one line item per payee in array order.
        Payment batch = payment("{payment_method:'ACH_BATCH', payment_method_4display:'ACH Batch', prenote:true,"
                + " batchconfig_id:'B7', name:'Payroll', creditamount4Calculation:'100.50',"
                + " payees:[{id:'p1', name:'Ann', amount4Calculation:'60.25', is_credit:true}, {id:'p2', name:'Bob', amount4Calculation:'40.25'}]}");
        PaymentRequest request = batch.paymentRequest;
        assertEquals("ACH_BATCH", batch.paymentMethod.getIdString());
        assertTrue(batch.isRecurring);
        assertEquals("B7", request.paymentId);
        assertEquals("Payroll", request.reference);
        assertEquals(new BigDecimal("100.50"), request.amount);
        assertEquals(2, request.lineItems.size());
        assertEquals(new BigDecimal("60.25"), request.lineItems.get(0).amount);
        assertTrue(request.lineItems.get(0).isCredit);
        assertEquals("Bob", request.lineItems.get(1).payeeName);
        // parseBatch takes its paymentId from batch_id even when batchconfig_id is also present.
        assertEquals("B1", PaymentJsonParser.parseBatch(new JSONObject("{batch_id:'B1', batchconfig_id:'B7'}")).paymentId);
    }

    @Test
    public void payeeMethodsAndRoutingNumbers() throws JSONException {
        // Both records carry both routing numbers. With is_ach the payee is active and not
        // deleted, and street2 takes payee_bank_ABA_RT.
        Payee ach = PaymentJsonParser.parsePayeeDetails(new JSONObject(
                "{is_ach:true, payee_bank_ABA_RT:'011000015', wire_receivingbank_ABA_RT:'026009593'}"));
        assertTrue(ach.isActive);
        assertFalse(ach.isDeleted);
        assertEquals("011000015", ach.street2);
        // With is_wire and is_foreign, isDeleted and isVerified are true. street2 takes
        // wire_receivingbank_ABA_RT instead, and the receiving bank name goes to
        // address.description.
        Payee wire = PaymentJsonParser.parsePayeeDetails(new JSONObject(
                "{is_wire:true, is_foreign:true, payee_bank_ABA_RT:'011000015', wire_receivingbank_ABA_RT:'026009593',"
                + " wire_receivingbank_name:'Big Bank'}"));
        assertTrue(wire.isDeleted);
        assertTrue(wire.isVerified);
        assertEquals("026009593", wire.street2);
        assertEquals("Big Bank", wire.address.description);
    }

    @Test
    public void taxPaymentsReadPeriodActionsAndAccount() throws Exception {
        // The store is empty, yet the source account below is still built from
        // accountnumber4display without any matching summary.
        KeyedStore<AccountSummary> accounts = new KeyedStore<>();
        List<IdentifiedBill> taxes = PaymentJsonParser.parseTaxPayments(new JSONArray("[{id:'T1', tax_authority:'IRS',"
                + " form_number:'941', form_name:'Quarterly', amount:'1,500.00', originating_id:'O1', originating_name:'Main',"
                + " accountnumber:'9999', accountnumber4display:'***9999', tax_period_end_date:'240331', effectivedate:'04/15/2024',"
                + " allowable_actions:'DELETE,RESUBMIT,APPROVE', status:'Awaiting Approval'}]"), accounts);
        // parseTaxPayments returns IdentifiedBill, but each tax element is a BillWithId, so the
        // cast is needed to reach its fields.
        BillWithId tax = (BillWithId) taxes.get(0);
        assertEquals(new AccountId("T1"), tax.id);
        // The comma in '1,500.00' is dropped, giving 1500.00.
        assertEquals(new BigDecimal("1500.00"), tax.amount);
        assertEquals(2, tax.priority);        // March
        // '240331' is read as year 24, month 03, day 31. The zero-based month 2 goes to priority
        // and the full year 2024 goes to retryCount.
        assertEquals(2024, tax.retryCount);
        // Three listed actions yield only DELETE and EDIT. The set is compared exactly, so any
        // extra action would fail the test.
        assertEquals(EnumSet.of(IdentifiedBill.BillAction.DELETE, IdentifiedBill.BillAction.EDIT), tax.actions);
        assertEquals("***9999", tax.sourceAccount.getInternalId());
        // A single tax record gives count 1 and leaves amountList null.
        assertEquals(1, tax.count);
        assertNull(tax.amountList);
    }
}
