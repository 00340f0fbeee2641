/*
 * Validates the to account of the loan transfer form. It compares the to account with the from
 * account held in the activity's formData, and it remembers which message fits so that showError
 * can use it.
 */
package app.core.screens.loans.listeners;

import android.view.View;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.firstunited.R;

import app.calronex.row.FormRow;
import app.loans.model.AccountEntry;
import app.resources.ResourceResolver;

/**
 * Checks the to account: one must be chosen, and it must not be the from account.
 */
public class FromAccountChangeListener implements FormRow.Validator<AccountEntry, View> {

    public final LoansCreateActivity activity;
    public final ResourceResolver resolver;
    /**
     * Written by isInvalid, so showError must follow isInvalid to show the matching message.
     */
    public int messageAlias = R.string.alias_io_form_required_field_error_message_txt;

    public FromAccountChangeListener(LoansCreateActivity activity, ResourceResolver resolver) {
        this.activity = activity;
        this.resolver = resolver;
    }

    @Override
    public boolean isInvalid(AccountEntry toAccount) {
        if (toAccount == null) {
            messageAlias = R.string.alias_io_form_required_field_error_message_txt;
            return true;
        }
        // With no from account chosen, equals(null) is false and any to account passes.
        AccountEntry fromAccount = activity.formData.formState.fromAccount;
        // Set before the comparison; when the check passes, showError is not expected to be
        // called.
        messageAlias = R.string.alias_loans_same_account_error_txt;
        return toAccount.equals(fromAccount);
    }

    @Override
    public void showError(View errorView) {
        SendDateChangeListener.showError(errorView, messageAlias);
    }

    @Override
    public boolean isBlocking() {
        // A failed check stops the form from being sent.
        return true;
    }
}
