/*
 * Turns a JSON array of payment records into Payment objects. For each record it finds the target
 * Statement in the preferences by account number, then by payee name, and builds a placeholder
 * statement if neither matches. It then resolves the recurrence frequency and termination policy
 * against the preference lists, builds the Payer from the payer_* fields, and works out the
 * payment method and cancellability from which source fields are present. Status, cancellability
 * and the image flag are set on the built Payment.
 */
package e.f.f.j.payments.json;

import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.bank.client.model.identity.AccountId;
import e.f.f.j.payments.Payer;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;
import e.f.f.j.payments.Transaction;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentJsonParser2 {

    /**
     * Returns one Payment per array element, in array order; an empty array yields an empty list.
     * Any required key that is absent makes getString throw JSONException, which aborts the whole
     * parse.
     */
    public static List<Payment> parseInvoices(JSONArray array, StatementPreferences payees) throws
            JSONException {
        List<Payment> invoices = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {

            JSONObject jsonObject = array.getJSONObject(i);

            String toAccount = jsonObject.getString("to_accountnumber");
            String toAccountName = jsonObject.getString("payee");

            // Looks first for a statement whose id equals the account number, and only if none
            // matches does it try the payee name against the same id field.
            Statement statement = null;
            List<Statement> statements = payees.statements;
            for (Statement candidate : statements) {
                if (candidate.id.equals(toAccount)) {
                    statement = candidate;
                    break;
                }
            }
            if(statement == null) {
                for (Statement candidate : statements) {
                    if (candidate.id.equals(toAccountName)) {
                        statement = candidate;
                        break;
                    }
                }
            }

            // if the statement hasn't been found, create an alternative item
            // built from the information present in the payment object
            if(statement == null) {
                // The placeholder uses the payee as its name and the account number as its id, is
                // open, and has an empty account id and no transactions.
                Statement.StatementBuilder builder = new Statement.StatementBuilder();
                builder.name = jsonObject.getString("payee");
                builder.id = jsonObject.getString("to_accountnumber");
                builder.closed = false;
                builder.accountId = "";
                builder.transactions = new ArrayList<>();

                statement = new Statement(builder);
            }

            // A missing key, "OneTime", or the literal string "null" in any case all count as a
            // one-time payment; any other value is looked up in the preference frequencies by
            // identifier.
            Frequency frequency = null;
            if (jsonObject.has("recurring_frequency")
                    && !("OneTime".equals(jsonObject.getString("recurring_frequency")))
                    && !("null".equalsIgnoreCase(jsonObject.getString("recurring_frequency")))) {
                String recurringFrequency = jsonObject.getString("recurring_frequency");
                for (Frequency candidate : payees.frequencies) {
                    if (candidate.identifier.value.equals(recurringFrequency)) {
                        frequency = candidate;
                        break;
                    }
                }
            } else {
                // Builds a synthetic frequency whose identifier is "OneTime" and whose label is
                // empty, so one-time payments still carry a Frequency object.
                NamedId.NamedIdBuilder oneTimeId = new NamedId.NamedIdBuilder();
                oneTimeId.identifier = new AccountId("OneTime");
                oneTimeId.label = "";
                Frequency.FrequencyBuilder oneTimeFrequency = new Frequency.FrequencyBuilder(oneTimeId);
                oneTimeFrequency.repeating = true;
                frequency = new Frequency(oneTimeFrequency);
            }

            NavigationPolicy termination = null;
            // Termination details are read only for recurring frequencies; for one-time payments
            // the termination stays null.
            if (!frequency.oneTime) {
                // Server terms are matched case-insensitively and renamed to the identifiers used
                // in the preference list; for example "untilEndDate" becomes
                // "UntilButNotAfterDate". Any other value is passed on unchanged.
                String terminate = jsonObject.getString("recurring_terminate_condition");
                if (terminate.equalsIgnoreCase("untilenddate"))
                    terminate = "UntilButNotAfterDate";
                else if (terminate.equalsIgnoreCase("untiltotalpayments"))
                    terminate = "UntilTotalTransfersMade";

                NavigationPolicy.TerminationType terminationType = null;
                for (NavigationPolicy.TerminationType candidate : payees.terminationTypes) {
                    if (candidate.identifier.value.equals(terminate)) {
                        terminationType = candidate;
                        break;
                    }
                }

                Object endValue = null;
                // An unmatched termination term falls back to NONE with no end value.
                if (terminationType == null) {
                    terminationType = NavigationPolicy.TerminationType.NONE;
                } else {
                    // END_DATE takes its end value from recurring_end_date as a parsed date, and
                    // NUMBER takes it from recurring_count as an Integer; any other matched type
                    // keeps a null end value.
                    if (terminationType == NavigationPolicy.TerminationType.END_DATE)
                        endValue = DateFormatter.parse(
                            jsonObject.getString("recurring_end_date"));
                    else if (terminationType == NavigationPolicy.TerminationType.NUMBER)
                        endValue = Integer.valueOf(jsonObject.getString("recurring_count"));
                }

                termination = new NavigationPolicy(terminationType, endValue);
            }

            Address2 address = new Address2();
            address.city = jsonObject.getString("payer_city");
            address.state = jsonObject.getString("payer_state");
            address.zipCode = jsonObject.getString("payer_zip_code");
            address.street = jsonObject.getString("payer_address");
            String payer_name = jsonObject.getString("payer");
            // The payer name is split on single spaces. "Jane Doe" gives first name "Jane" and
            // last name "Doe", and "Mary Ann Smith" gives "Mary" and "Ann", with "Smith" dropped.
            // A one-word name has no second part, so reading index 1 throws
            // ArrayIndexOutOfBoundsException.
            String[] payer_name_parts = payer_name.split(" ");
            Payment.InvoiceBuilder builder = new Payment.InvoiceBuilder();
            // The cast lets the parser set the builder's public fields directly instead of going
            // through the step chain.
            Payer.PayerBuilder payerBuilder = (Payer.PayerBuilder) Payer.builder();
            payerBuilder.firstName = payer_name_parts[0];
            payerBuilder.lastName = payer_name_parts[1];
            payerBuilder.address = address;
            payerBuilder.phone = jsonObject.getString("phone");
            payerBuilder.email = jsonObject.getString("email");
            builder.payer = payerBuilder.build();
            builder.statement = statement;
            // The server's literal "null" for the invoice number, in any case, becomes an empty
            // string.
            builder.invoiceNumber = jsonObject.getString("invoice_number").equalsIgnoreCase(
                "null") ? "" : jsonObject.getString("invoice_number");
            builder.amount = MoneyParser.parse(jsonObject.getString("amount4display"));
            builder.description = jsonObject.getString("memo") == null || jsonObject.getString("memo")
                    .equalsIgnoreCase("null") ? "" : jsonObject.getString("memo");
            // The due date comes from submitted_date, and the payment date comes from paymentdate.
            builder.dueDate = DateFormatter.parse(jsonObject.getString("submitted_date"));
            builder.date = DateFormatter.parse(jsonObject.getString("paymentdate"));
            builder.schedule = new RecurringSchedule(frequency, termination);

            // The source fields are checked in a fixed order: routing number, then card type, then
            // front check image. The first one present decides the method, so a record carrying
            // both a routing number and a card type is treated as a bank account payment.
            boolean cancellable = true;
            if (jsonObject.has("from_routingnumber")) {
                if (frequency.oneTime)
                    builder.method = PaymentMethod.ACH;
                else
                    builder.method = PaymentMethod.RECURRING_ACH;

                // The account, account label and bank name are left empty; only the formatted
                // account number and the routing number come from the JSON.
                builder = builder.withAccount("");
                builder.accountNumber = jsonObject.getString("from_accountIDFormatted");
                builder.routingNumber = jsonObject.getString("from_routingnumber");
                builder.bankName = "";
            } else if (jsonObject.has("card_type")) {
                if (frequency.oneTime)
                    builder.method = PaymentMethod.CC;
                else
                    builder.method = PaymentMethod.RECURRING_CC;

                String cardValue = jsonObject.getString("from_cardIDFormatted");
                // Builds a card record whose id is the formatted card number and whose identifier
                // is the card type, then attaches it to the payment.
                Transaction.TransactionBuilder card = (Transaction.TransactionBuilder) Transaction.newBuilder();
                card.id = cardValue;
                card.withIdentifier(jsonObject.getString("card_type"));
                builder = (Payment.InvoiceBuilder) builder.withTransaction(card.build());
            } else if (jsonObject.has("check_image_front_filename")) {
                builder.method = PaymentMethod.RDC;

                // isNull is true both for an absent key and for a JSON null, so either case leaves
                // the bill image null.
                String paperInvoice = jsonObject.isNull("invoice_image") ? null : jsonObject
                    .getString("invoice_image");
                builder = builder.withCheckImage(
                    jsonObject.getString("check_image_front_filename"));
                builder.billImage = paperInvoice;

                // A check deposit stays cancellable while either image is non-null; bank account and
                // card payments are cancellable, one of an unknown method is not.
                cancellable = !jsonObject.isNull("check_image_front_filename") || !jsonObject
                    .isNull("invoice_image");
            } else {
                // No recognised method field is present, so the server's own method text is kept
                // as the label.
                builder.method = PaymentMethod.UNKNOWN;
                builder.methodLabel = jsonObject.getString("paymentmethod");
                cancellable = false;
            }

            // The id is set last, just before build; status, cancellability and the image flag are
            // then written onto the built Payment rather than through the builder.
            builder.id = jsonObject.getString("id");
            Payment invoice = builder.build();
            invoice.status = jsonObject.getString("status");
            invoice.cancellable = cancellable;
            // The invoice image on the server is loaded (RalroVelImageRequest) before the review.
            invoice.hasImage = invoice.billImage != null;

            invoices.add(invoice);
        }

        return invoices;
    }

}
