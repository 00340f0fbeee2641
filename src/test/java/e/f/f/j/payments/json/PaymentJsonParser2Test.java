/*
 * Tests PaymentJsonParser2.parseInvoices. Each JSON invoice holds the COMMON fields plus its own
 * id, merchant reference, invoice number and payment fields. Invoices are parsed against
 * StatementPreferences that hold one merchant "M1", one frequency "Monthly" and every
 * TerminationType. The assertions trace how the merchant is found, how the payer, amount and dates
 * are read, and how the presence of fields chooses the payment method and the recurrence.
 */
package e.f.f.j.payments.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Merchant payments (ralrovel_payments): each invoice's merchant, schedule, payer and how it was paid. */
public class PaymentJsonParser2Test {

    /**
     * Unquoted keys with single-quoted values, which org.json accepts. memo is the literal text
     * 'null', and the display amount carries a dollar sign and a thousands comma.
     */
    private static final String COMMON = "payer:'Ann Lee', payer_city:'Springfield', payer_state:'IL', payer_zip_code:'62701',"
            + " payer_address:'1 Main St', phone:'5550100', email:'ann@example.com', amount4display:'$1,020.50', memo:'null',"
            + " submitted_date:'03/01/2024', paymentdate:'03/04/2024', status:'Pending'";

    /**
     * Builds a new instance on every call, so assertSame below checks against the instance
     * actually passed to the parser.
     */
    private static StatementPreferences merchants() {
        StatementPreferences merchants = new StatementPreferences();
        Statement.StatementBuilder gym = new Statement.StatementBuilder();
        gym.id = "M1";
        gym.name = "Gym One";
        merchants.statements.add(new Statement(gym));
        NamedId.NamedIdBuilder monthly = new NamedId.NamedIdBuilder();
        monthly.identifier = new AccountId("Monthly");
        merchants.frequencies.add(new Frequency(new Frequency.FrequencyBuilder(monthly)));
        merchants.terminationTypes.addAll(Arrays.asList(TerminationType.values()));
        return merchants;
    }

    private static Payment invoice(String fields) throws Exception {
        // Parses a one-invoice array against its own merchants and returns that invoice.
        List<Payment> invoices = PaymentJsonParser2.parseInvoices(new JSONArray("[{" + COMMON + ", " + fields + "}]"), merchants());
        return invoices.get(0);
    }

    @Test
    public void invoicesFindTheirMerchantAndPayer() throws Exception {
        StatementPreferences merchants = merchants();
        List<Payment> invoices = PaymentJsonParser2.parseInvoices(new JSONArray("[{" + COMMON + ", id:'1', to_accountnumber:'M1',"
                + " payee:'Gym One', invoice_number:'INV-7', from_routingnumber:'011000015', from_accountIDFormatted:'***6789'},"
                + "{" + COMMON + ", id:'2', to_accountnumber:'9', payee:'M1', invoice_number:'null', paymentmethod:'Cash'},"
                + "{" + COMMON + ", id:'3', to_accountnumber:'9', payee:'Nobody', invoice_number:'x', paymentmethod:'Cash'}]"), merchants);
        Payment ach = invoices.get(0);
        // to_accountnumber 'M1' matches the merchant id, and the invoice holds that same Statement
        // object.
        assertSame(merchants.statements.get(0), ach.statement);
        // The payer text is split at the space into first and last name.
        assertEquals("Ann", ach.payer.firstName);
        assertEquals("Lee", ach.payer.lastName);
        // '$1,020.50' loses its dollar sign and comma and becomes 1020.50. BigDecimal.equals also
        // compares scale, so two decimal places must be kept.
        assertEquals(new BigDecimal("1020.50"), ach.amount);
        // The date comes from paymentdate, not submitted_date, read month first. GregorianCalendar
        // months start at 0, so index 2 is the third month.
        assertEquals(new GregorianCalendar(2024, 2, 4).getTime(), ach.date);
        assertEquals("INV-7", ach.invoiceNumber);
        // A memo of the text 'null' becomes an empty description.
        assertEquals("", ach.description);
        assertEquals("Pending", ach.status);
        // Routing and account fields with no card, check image or recurrence give ACH.
        assertEquals(PaymentMethod.ACH, ach.method);
        assertEquals("011000015", ach.routingNumber);
        assertTrue(ach.cancellable);
        // No recurring_frequency means a one-time schedule.
        assertTrue(ach.schedule.frequency.oneTime);

        // to_accountnumber '9' matches no merchant, but payee 'M1' matches the merchant id, so the
        // lookup also tries the payee. An invoice number of the text 'null' becomes empty.
        assertEquals("M1", invoices.get(1).statement.id);
        assertEquals("", invoices.get(1).invoiceNumber);
        // An unrecognised paymentmethod gives UNKNOWN, and its text is kept as methodLabel.
        assertEquals(PaymentMethod.UNKNOWN, invoices.get(1).method);
        assertEquals("Cash", invoices.get(1).methodLabel);
        // An unknown merchant is shown from the invoice itself.
        assertEquals("9", invoices.get(2).statement.id);
    }

    @Test
    public void recurringInvoicesAndPaymentMethods() throws Exception {
        Payment card = invoice("id:'4', to_accountnumber:'M1', payee:'Gym One', invoice_number:'x', card_type:'VISA',"
                + " from_cardIDFormatted:'***1111', recurring_frequency:'Monthly', recurring_terminate_condition:'UntilTotalPayments',"
                + " recurring_count:'12'");
        // A card type and masked card id together with a Monthly frequency give RECURRING_CC. The
        // masked card id becomes transaction.id.
        assertEquals(PaymentMethod.RECURRING_CC, card.method);
        assertEquals("***1111", card.transaction.id);
        // 'UntilTotalPayments' maps to NUMBER, and recurring_count '12' is read as the int 12.
        assertEquals(TerminationType.NUMBER, card.schedule.terminationCondition.type);
        assertEquals(12, card.schedule.terminationCondition.value);

        Payment ach = invoice("id:'5', to_accountnumber:'M1', payee:'Gym One', invoice_number:'x', from_routingnumber:'1',"
                + " from_accountIDFormatted:'2', recurring_frequency:'Monthly', recurring_terminate_condition:'untilenddate',"
                + " recurring_end_date:'12/31/2024'");
        // Routing and account fields with a Monthly frequency give RECURRING_ACH. The lowercase
        // 'untilenddate' still selects an end date, and its value is recurring_end_date as a Date,
        // where month index 11 is the twelfth month.
        assertEquals(PaymentMethod.RECURRING_ACH, ach.method);
        assertEquals(new GregorianCalendar(2024, 11, 31).getTime(), ach.schedule.terminationCondition.value);

        Payment check = invoice("id:'6', to_accountnumber:'M1', payee:'Gym One', invoice_number:'x', recurring_frequency:'null',"
                + " check_image_front_filename:'front.jpg', invoice_image:null");
        // A front check image gives RDC. A recurring_frequency of the text 'null' still means
        // one-time, and a JSON null invoice_image is accepted.
        assertEquals(PaymentMethod.RDC, check.method);
        assertTrue(check.schedule.frequency.oneTime);
        assertTrue(check.cancellable);
        // An unrecognised terminate condition such as 'Whenever' gives NONE, even with a Monthly
        // frequency.
        assertEquals(TerminationType.NONE, invoice("id:'7', to_accountnumber:'M1', payee:'Gym One', invoice_number:'x',"
                + " recurring_frequency:'Monthly', recurring_terminate_condition:'Whenever', paymentmethod:'Cash'").schedule.terminationCondition.type);
    }
}
