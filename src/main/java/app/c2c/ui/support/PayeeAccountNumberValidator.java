/*
 * A form validator that flags an entry unless it exactly matches the create-payee screen's account
 * number field and is not blank, showing an inline mismatch error.
 */
package app.c2c.ui.support;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import app.calronex.row.FormRow;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;

public class PayeeAccountNumberValidator implements FormRow.Validator {

    public final CustomerToCustomerCreatePayee payee;

    public PayeeAccountNumberValidator(final CustomerToCustomerCreatePayee payerCreatePayee) {
        payee = payerCreatePayee;
    }

    @Override
    public boolean isInvalid(Object thingToValidate) {

        final String accountNumber = (String) thingToValidate;

        // The comparison is exact: "123 " against "123" is invalid, and two matching blank entries
        // are also invalid.
        return !accountNumber.equals(payee.accountNumber.getStringValue()) || accountNumber.trim().isEmpty();
    }

    @Override
    public void showError(final View view) {
        ((TextInputLayout) view).setError(ResourceResolver.instance
                .getTextValue(R.string.alias_c2c_error_account_numbers_must_match_txt));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
