/*
 * Checks the confirm-account-number field of the payee form. The value must match the account
 * number field exactly and must not be blank, and a mismatch shows a localized error on the field.
 */
package app.transfer.persontoperson.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayee;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;

public class AccountMatchValidator implements FormRow.Validator {
    public final InternalPersonToPersonCreatePayee payee;

    public AccountMatchValidator(InternalPersonToPersonCreatePayee payee) {
        this.payee = payee;
    }

    @Override
    public void showError(View field) {
        TextInputLayout edit = (TextInputLayout) field;

        edit.setError(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_error_account_numbers_must_match_txt));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean isInvalid(Object value) {
        String confirm = (String) value;

        // The comparison is exact, with no trimming, and value must be a non-null String. Example:
        // "  " matches a two-space account number but is still invalid, because it trims to empty.
        return !confirm.equals(payee.accountNumberField.getTypedValue()) || confirm.trim().isEmpty();
    }
}
