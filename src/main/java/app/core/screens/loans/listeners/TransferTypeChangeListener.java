/*
 * Validates that a transfer type was picked; a missing one blocks submission and shows the
 * required-field message through SendDateChangeListener's shared helper.
 */
package app.core.screens.loans.listeners;

import android.view.View;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.firstunited.R;

import app.calronex.row.FormRow;
import app.loans.model.PaymentMethod;
import app.resources.ResourceResolver;

/**
 * Checks that a transfer type was chosen.
 */
public class TransferTypeChangeListener implements FormRow.Validator<PaymentMethod, View> {

    public final LoansCreateActivity activity;
    public final ResourceResolver resolver;

    public TransferTypeChangeListener(LoansCreateActivity activity, ResourceResolver resolver) {
        this.activity = activity;
        this.resolver = resolver;
    }

    @Override
    public boolean isInvalid(PaymentMethod type) {
        return type == null;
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
