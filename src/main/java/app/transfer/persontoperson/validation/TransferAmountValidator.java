/*
 * Checks the transfer amount of a person-to-person payment form in two stages and records the
 * failing stage in errorKind, which showError uses to pick the message. It reads the amount, date
 * and source account from the payment screen, not from the value it is given. A non-positive
 * amount fails first. Once a date and an account are chosen, the amount can also fail for
 * exceeding the available balance.
 */
package app.transfer.persontoperson.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountDetails2;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.core.widgets.form.validation.FieldValidator;

import java.math.BigDecimal;
import java.util.Calendar;

public class TransferAmountValidator extends FieldValidator {

    public final InternalPersonToPersonCreatePayment payment;
    // 1: invalid amount, 2: insufficient funds
    public int errorKind;

    public TransferAmountValidator(InternalPersonToPersonCreatePayment payment) {
        this.payment = payment;
    }

    @Override
    public void showError(View field) {
        TextInputLayout edit = (TextInputLayout) field;

        // Any errorKind other than 2 shows the general amount message, so this relies on isInvalid
        // having run first.
        if (errorKind != 2) {
            edit.setError(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt));
        } else {
            edit.setError(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_insufficent_funds_txt));
        }
    }

    @Override
    public boolean isInvalid(Object value) {
        BigDecimal amount = (BigDecimal) value;
        // errorKind is reset on every call, so an earlier insufficient-funds result does not carry
        // into the amount message.
        errorKind = 1;

        if (payment.amountField.getTypedValue().compareTo(BigDecimal.ZERO) <= 0) {
            return true;
        }

        if (payment.dateComponent.getValue() == null) {
            return false;	// No date selected yet.
        }

        // From this point, any failure counts as insufficient funds.
        errorKind = 2;

        // In edit mode the source is the edited payment's bank account; otherwise it is the
        // spinner selection.
        AccountDetails2 from = (AccountDetails2) (!payment.editMode ? payment.fromAccountSpinner.getValue() : payment.editedPayment.getBankAccount());

        if (from == null) {
            return false;	// No account selected yet.
        }

        ResourceResolver r = ResourceResolver.instance;

        Calendar date = Calendar.getInstance();
        date.setTime(payment.dateComponent.getValue());

        boolean defaultCheckBalance = r.getBooleanValue(R.string.alias_check_balance_for_transfer);
        boolean checkBalance;

        // A per-account balanceCheck value, when set, overrides the app-wide boolean resource.
        Boolean checkBalanceForAccount = from.balanceCheck;
        if (checkBalanceForAccount != null) {
            checkBalance = checkBalanceForAccount;
        } else {
            checkBalance = defaultCheckBalance;
        }

        // Fails only when balance checking is on, the date is not in the future, the account has a
        // transfers account and the amount exceeds that balance. Example: a balance of 50, an
        // amount of 80, checking on and a date that is not in the future give invalid with
        // errorKind 2; a future date passes.
        return checkBalance && !UiHelper.isDateInFuture(date) && from.getTransfersAccount() != null && payment.amountField.getAmount().compareTo(from.getTransfersAccount().balance) > 0;

    }

}
