package app.p2p.create;

import com.dortevik.app.bratevan.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import calronex.widget.CurrencyWidget;

import java.math.BigDecimal;

/**
 *  If the amount is greater than the account value, the transaction can not continue and
 *  an error message should be displayed. A missing or non-positive amount is invalid too.
 */
public class InsufficientFundsValidator extends CurrencyWidget.CurrencyValidator{

    public final FullPersonToPersonCreatePaymentActivity activity;

    public InsufficientFundsValidator(final FullPersonToPersonCreatePaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean isInvalid(Object o) {
        BigDecimal value = (BigDecimal)o;
        // Null, zero or negative amounts fail before any balance check, so they fail for every
        // transaction type.
        if(value == null || value.compareTo(BigDecimal.ZERO) <= 0){
            return true;
        }
        // Only type 0 is checked against the balance, and a missing account or a null available
        // balance lets any positive amount pass.
        if(activity.transactionType == 0){
            errorMessage = ResourceResolver.instance.getTextValue(R.string.alias_p2p_insufficient_funds_txt);
            if (activity.accountSpinner.getValue() != null && activity.accountSpinner.getValue().getPrimaryBalance() != null && value.compareTo(activity.accountSpinner.getValue().getPrimaryBalance()) > 0){
                return true;
            }
        }
        return false;
    }
}
