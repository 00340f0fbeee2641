package app.c2c.ui.support;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import app.calronex.row.FormRow;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;

/**
 * Validation for if the account numbers from the confirmation and account selection fields do not match.
 * Sets an {@link TextInputLayout} to set an inline error message.
 */
public class PaymentAccountNumberValidator implements FormRow.Validator {
    public final CustomerToCustomerCreatePayment payment;

    /**
     * @param payment C2C Payment Activity
     */
    public PaymentAccountNumberValidator(final CustomerToCustomerCreatePayment payment) {
        this.payment = payment;
    }

    /**
     * Determines if the account numbers match and are not blank
     * @param accountNumber account number entered
     * @return if the account numbers "match" and is not blank
     */
    @Override
    public boolean isInvalid(final Object accountNumber) {
        // Invalid when the two strings differ or the entered value is blank after trimming.
        // Matching is exact, so case and surrounding spaces count. For example, "123 " against
        // "123" is invalid.
        return !((String) accountNumber).equals(payment.payeeAccountNumberField.getStringValue())
                || ((String) accountNumber).trim().isEmpty();
    }

    /**
     * If the account numbers do not match, the error message
     * is set into the account number confirmation field
     * @param view Account confirmation field
     */
    @Override
    public void showError(final View view) {
        ((TextInputLayout) view).setError(ResourceResolver.instance
                .getTextValue(R.string.alias_c2c_error_account_numbers_must_match_txt));
    }

    /**
     * Non-blocking, as returned here.
     */
    @Override
    public boolean isBlocking() {
        return false;
    }
}
