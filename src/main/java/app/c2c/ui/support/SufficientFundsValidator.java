package app.c2c.ui.support;

import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;
import calronex.widget.CurrencyWidget;

import java.math.BigDecimal;

/**
 * Validation for if there is sufficient funds for the transaction.
 */
public class SufficientFundsValidator extends CurrencyWidget.CurrencyValidator {
    public final CustomerToCustomerCreatePayment payment;

    /**
     * @param payment C2C Payment Activity
     */
    public SufficientFundsValidator(final CustomerToCustomerCreatePayment payment) {
        this.payment = payment;
    }

    /**
     * Determines if the amount exceeds the balance of the selected account
     * @param thingToValidate amount entered
     * @return true if the amount is missing or not positive, or greater than the balance of the account
     */
    @Override
    public boolean isValidAmount(Object thingToValidate) {
        final BigDecimal amount = (BigDecimal) thingToValidate;

        boolean isInsufficientFunds = true;

        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
            // Choose available balance if nonnull, otherwise use current balance
            if (payment.fromAccountSpinner.getValue() != null
                    && payment.fromAccountSpinner.getValue().getPrimaryBalance() != null) {
                errorMessage = ResourceResolver.instance
                        .getTextValue(R.string.alias_p2p_insufficient_funds_txt);

                isInsufficientFunds = payment.fromAccountSpinner.getValue() != null
                        && payment.fromAccountSpinner.getValue().getPrimaryBalance() != null
                        && amount.compareTo(payment.fromAccountSpinner.getValue().getPrimaryBalance()) > 0;
            } else {
                // The error text is the same in both branches. Only the balance compared differs.
                errorMessage = ResourceResolver.instance
                        .getTextValue(R.string.alias_p2p_insufficient_funds_txt);

                isInsufficientFunds =  payment.fromAccountSpinner.getValue() != null
                        && payment.fromAccountSpinner.getValue().getSecondaryBalance() != null
                        && amount.compareTo(payment.fromAccountSpinner.getValue().getSecondaryBalance()) > 0;
            }

        }

        return isInsufficientFunds;
    }
}
