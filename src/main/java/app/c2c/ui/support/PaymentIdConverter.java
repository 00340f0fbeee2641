/*
 * Maps the selected payee to its id for the request and passes null through unchanged; the
 * activity given to the constructor is not kept.
 */
package app.c2c.ui.support;

import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import app.idling.mapping.converter.ValueConverter;
import core.mobile.model.data.transfers.PayeeInfo;

public class PaymentIdConverter extends ValueConverter {

    public PaymentIdConverter(final CustomerToCustomerCreatePayment activity) {
    }

    @Override
    /**
     * Converts the selected payee to its id for the request.
     */
    public Object convert(Object unwrappedToBeValue) {

        final PayeeInfo payee = (PayeeInfo) unwrappedToBeValue;
        // When no payee is selected, the result is null rather than an exception.
        if (payee == null) {
            return null;
        }

        return payee.getId();
    }
}
