package app.transfer.validation;

import android.view.View;
import android.widget.Spinner;

import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountWithFeatures;
import app.core.widgets.form.validation.FieldValidator;
import app.resources.ResourceMarker;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * Class responsible for validating the transaction accounts and displaying an
 * error if invalid.
 */
public class AccountSelectionValidator extends FieldValidator
{

    public final TransferCreateActivity activity;
    public final ResourceMarker resources;

    /**
     * Holds the failure found by the last isInvalid call: 1 is a required field, 2 is the same
     * account, 3 is accounts of different types. showError reads it, so it reflects whichever
     * validation ran last.
     */
    public int errorState;

    /**
     * Create a new instance that provides states for one of the validators.
     *
     * @param _activity  the context for the current input fields
     * @param _resources a marker for the current resource set
     */
    public AccountSelectionValidator ( TransferCreateActivity _activity , ResourceMarker _resources )
    {
        activity = _activity;
        resources = _resources;
    }

    @Override
    public boolean isInvalid ( Object input )
    {
        AccountWithFeatures fromAccount = ( AccountWithFeatures ) activity.fromAccountComponent.getValue ( );
        AccountWithFeatures toAccount = ( AccountWithFeatures ) input;

        // Reset on every call so a state from an earlier run cannot carry over.
        errorState = 1; // Required field error by default

        if ( fromAccount != null && toAccount != null )
        {
            // Accounts are matched by account number alone. The from account's number must be
            // non-null.
            if (!fromAccount.getAccountNumber ( ).equals ( toAccount.getAccountNumber ( ) ) )
            {
                // Inter tin transfers allowed?
                if ( !( ( ResourceResolver ) resources ).getBooleanOr ( R.string.alias_are_transfersacrosscustomers_allowed , false ) )
                {
                    // Accounts of different types are rejected
                    errorState = 3;
                    // errorState stays 3 even when the types match and this returns valid.
                    return ! fromAccount.getType ( ).equals ( toAccount.getType ( ) );
                }

                // Good
                return false;
            }
            else
            {
                // Same accounts
                errorState = 2;
                return true;
            }
        }
        else if ( toAccount == null )
        {
            // No to account selected
            return true;
        }

        // A to account without a from account passes
        return false;
    }

    @Override
    public void showError ( View view )
    {
        Spinner spinner = ( Spinner ) view;

        // Every branch passes null to clear the spinner's inline text and shows the message in a
        // snackbar instead. The default branch covers state 1 and any unknown value.
        switch ( errorState )
        {
            default:
                UiHelper.showSpinnerError ( spinner , ( CharSequence ) null );
                activity.showMessageSnackbar ( ( ( ResourceResolver ) resources ).getTextValue ( R.string.alias_io_form_required_field_error_message_txt ) );
                break;

            case 2:
                UiHelper.showSpinnerError ( spinner , ( CharSequence ) null );
                activity.showMessageSnackbar ( ( ( ResourceResolver ) resources ).getTextValue ( R.string.alias_scheduletransfer_errorsameaccounts_txt ) );
                break;

            case 3:
                UiHelper.showSpinnerError ( spinner , ( CharSequence ) null );
                activity.showMessageSnackbar ( ( ( ResourceResolver ) resources ).getTextValue ( R.string.alias_scheduletransfer_errormultitin_txt ) );
                break;
        }
    }
}
