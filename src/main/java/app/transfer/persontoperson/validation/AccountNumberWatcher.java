package app.transfer.persontoperson.validation;

import android.text.Editable;
import android.text.TextWatcher;

import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayee;

/**
 * On the first text change, clears both account number fields if the
 * account number field has focus. Later changes are ignored.
 */
public class AccountNumberWatcher implements TextWatcher {

    public final InternalPersonToPersonCreatePayee payee;
    public boolean updating;

    public AccountNumberWatcher(InternalPersonToPersonCreatePayee payment) {
        payee = payment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }

        updating = true;

        // Reset both account number fields while the user is editing the account number
        if (payee.accountNumberField.getView().hasFocus()) {
            payee.accountNumberField.setText("");
            payee.confirmAccountNumberField.setText("");
        }
    }
}
