/*
 * Turns a selected Payee into its id for value mapping, passing null through as null.
 */
package app.transfer.persontoperson.validation;

import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;

import app.payments.model.Payee;
import app.idling.mapping.converter.ValueConverter;

public class PaymentIdConverter extends ValueConverter {

    public PaymentIdConverter(InternalPersonToPersonCreatePayment payment) {

    }

    @Override
    public Object convert(Object value) {
        // Any non-null value must be a Payee, or the cast throws ClassCastException.
        return value == null ? null : ((Payee) value).getId();
    }
}
