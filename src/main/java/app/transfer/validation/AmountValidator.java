package app.transfer.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountDetails2;
import app.core.widgets.form.validation.FieldValidator;
import calronex.widget.CurrencyWidget;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.math.BigDecimal;
import java.util.Calendar;

/*
 *  Amount validator for transfers - validates the amount value and funds
 *  availability
 */
public class AmountValidator extends FieldValidator
{

    public final TransferCreateActivity activity;
    public final CurrencyWidget amountInput;

    /**
     * 1 means a missing or non-positive amount, 2 means insufficient funds. showError reads this,
     * so it reflects the last isInvalid call.
     */
    public int errorState;

    /**
     * Create a new instance that provides states for one of the validators.
     *
     * @param _activity the context for the current input fields
     */
    public AmountValidator ( TransferCreateActivity _activity , CurrencyWidget _amountInput )
    {
        activity = _activity;
        amountInput = _amountInput;
    }

    @Override
    public boolean isInvalid ( Object input )
    {
        BigDecimal amount = ( BigDecimal ) input;
        // A zero or negative amount fails with state 1.
        errorState = 1; // Required field error by default

        // If amount is a positive number
        if (amountInput.getValue ( ).compareTo ( BigDecimal.ZERO ) > 0 )
        {
            // Check if start date was selected
            if ( activity.startDateValue.getValue ( ) != null )
            {
                // From here on, the only possible failure is insufficient funds.
                errorState = 2; // Amount field error

                // Check against account balance for start dates not in the future
                AccountDetails2 fromAccount = ( AccountDetails2 ) activity.fromAccountComponent.getValue ( );
                // Without a from account, no balance check is made and a positive amount passes.
                if ( fromAccount != null )
                {
                    // Make sure transactions check for balance
                    Calendar startDate = Calendar.getInstance ( );
                    startDate.setTime ( activity.startDateValue.getValue ( ) );

                    //CHECK FOR GLOBAL DEFAULT AS WELL AS OVERRIDE AT ACCOUNT LEVEL
                    final ResourceResolver rr = ResourceResolver.instance;
                    boolean checkBalance = rr.getBooleanValue(R.string.alias_check_balance_for_transfer);
                    Boolean overridden = fromAccount.balanceCheck;
                    // A non-null account setting overrides the global one either way. For example,
                    // global true with account false skips the check. A null account setting keeps
                    // the global value.
                    checkBalance = (overridden != null ? overridden : checkBalance);

                    // The balance check applies only to start dates not in the future and needs a
                    // transfers account. The comparison is strict: with a balance of 100.00, an
                    // amount of 100.00 passes and 100.01 fails.
                    if ( checkBalance && !UiHelper.isDateInFuture( startDate )
                            && fromAccount.getTransfersAccount ( ) != null
                            && amountInput.getAmount ( ).compareTo ( fromAccount.getTransfersAccount ( ).balance ) > 0 )
                    {
                        return true;
                    }
                }
            }

            // All good
            return false;
        }

        // Default case
        return true;
    }

    @Override
    public void showError ( View view )
    {
        TextInputLayout field = ( TextInputLayout ) view;

        switch ( errorState )
        {
            // Also reached for state 1.
            default: // Not a number
                field.setError ( ResourceResolver.instance.getTextValue ( R.string.alias_io_form_amount_error_message_txt ) );
                break;
            case 2: // Target amount error
                field.setError ( ResourceResolver.instance.getTextValue ( R.string.alias_scheduletransfer_errorinsufficientfunds_txt ) );
                break;
        }
    }
}
