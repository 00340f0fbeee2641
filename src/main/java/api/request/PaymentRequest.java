/*
 * Flattens a Payment into the string map sent with a payment API call. It starts from the session
 * parameters and adds the payee, amount and date, any recurrence settings, the payer's contact
 * details and address, the invoice number and the memo.
 */
package api.request;

import java.util.Date;
import java.util.Map;

import api.request.params.RequestParams;
import app.data.AppState;
import e.f.f.j.payments.Payer;
import e.f.f.j.address.Address2;
import e.f.f.j.payments.Payment;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.model.media.impl.SessionMedia;
import app.core.util.format.DateFormatter;

public class PaymentRequest extends BaseRequest {

    public PaymentRequest(RequestParams parameters) {
        super(parameters);
    }

    /**
     * Converts all the relevant fields in the {@code Payment} instance to a parameter map
     * so they can be used in an API request call.
     *
     * @param payment The payment object to be converted
     * @return A map containing all the payment fields in the necessary format
     * for an API request call
     */
    public final Map<String, String> buildPaymentParams(Payment payment) {
        Map<String, String> params = AppState.getSessionParams(this);

        // For a usable session that is not a SessionMedia, the session key is dropped from the
        // parameters; in every other case it stays.
        if (AppState.appData.session.isUsable() && !(AppState.appData.session instanceof SessionMedia)) {
            params.remove("session");
        }

        params.put("payee_id", payment.statement.id);
        params.put("payee_type", payment.statement.type);
        params.put("amount", String.valueOf(payment.amount));
        params.put("payment_date", DateFormatter.format(payment.date));

        RecurringSchedule schedule = payment.schedule;

        // Recurrence keys are written only for a repeating schedule that has a termination
        // condition, so a one-time payment sends none of them.
        if (!schedule.frequency.oneTime && schedule.terminationCondition != null) {
            params.put("recurring_frequency", schedule.frequency.identifier.value);

            NavigationPolicy terminationCondition = payment.schedule.terminationCondition;
            // The type's own identifier is the default; NUMBER and END_DATE with a non-null value
            // swap in a fixed name instead. For example, NUMBER with value 12 sends
            // recurring_count=12 and recurring_terminate_condition=UntilTotalPayments.
            String terminationType = terminationCondition.type.identifier.value;

            switch (terminationCondition.type) {
                case NUMBER:
                    Object count = terminationCondition.value;

                    if (count != null) {
                        terminationType = "UntilTotalPayments";
                        params.put("recurring_count", String.valueOf(count));
                    }
                    break;
                case END_DATE:
                    Object endDate = terminationCondition.value;

                    if (endDate != null) {
                        terminationType = "UntilEndDate";
                        // The value of an END_DATE condition must be a Date, or this cast throws
                        // ClassCastException.
                        params.put("end_date", DateFormatter.format((Date) endDate));
                    }
                    break;
                default:
                    break;
            }

            params.put("recurring_terminate_condition", terminationType);
        }

        // payer, its address and invoiceNumber must be non-null, because each is dereferenced
        // without a check.
        Payer payer = payment.payer;
        Address2 address = payer.address;

        params.put("payer_first_name", payer.firstName);
        params.put("payer_email", payer.email);
        params.put("payer_phone", payer.phone);
        params.put("payer_last_name", payer.lastName);

        params.put("payer_address_line", address.street);
        params.put("payer_city", address.city);
        params.put("payer_state", address.state);
        params.put("payer_zip_code", address.zipCode);

        // An empty invoice number is left out rather than sent as an empty string.
        if (!payment.invoiceNumber.isEmpty()) {
            params.put("invoice_number", payment.invoiceNumber);
        }

        params.put("memo", payment.description);

        return params;
    }
}
