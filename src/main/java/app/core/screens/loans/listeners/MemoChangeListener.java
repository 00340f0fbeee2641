/*
 * Validates the memo against the LoanFormOption for key 4, which buildOptions builds as not
 * required with a maximum of 32 characters.
 */
package app.core.screens.loans.listeners;

import android.view.View;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.firstunited.R;

import app.calronex.row.FormRow;
import app.core.screens.loans.form.LoanFormOption;

/**
 * Checks the memo against its field option: present when required, no longer than its maximum.
 */
public class MemoChangeListener implements FormRow.Validator<String, View> {

    public final LoansCreateActivity activity;
    public final LoanFormOption option;

    public MemoChangeListener(LoansCreateActivity activity, LoanFormOption option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public boolean isInvalid(String memo) {
        // A memo of only spaces counts as empty for the required check.
        boolean empty = memo == null || memo.trim().isEmpty();
        // The length is measured before trimming: with maxLength 32, a 33-character memo fails
        // even if it ends in spaces. A null memo is never too long, and a maxLength of 0 turns the
        // length check off.
        return (option.required && empty) || (option.maxLength > 0 && memo != null && memo.length() > option.maxLength);
    }

    @Override
    public void showError(View errorView) {
        SendDateChangeListener.showError(errorView, R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
