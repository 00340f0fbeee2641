/*
 * Validates that a send date was chosen. It also holds the package's shared showError helper,
 * which the amount, account, memo and transfer type validators call to put a resolved message on a
 * row.
 */
package app.core.screens.loans.listeners;

import android.view.View;
import android.widget.TextView;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.google.android.material.textfield.TextInputLayout;

import app.calronex.row.FormRow;
import app.resources.ResourceResolver;

/**
 * Checks that a send date was chosen.
 */
public class SendDateChangeListener implements FormRow.Validator<Object, View> {

    public final LoansCreateActivity activity;
    public final DateComponent widget;

    public SendDateChangeListener(LoansCreateActivity activity, DateComponent widget) {
        this.activity = activity;
        this.widget = widget;
    }

    @Override
    public boolean isInvalid(Object date) {
        // Takes any Object, so any date value the row gives passes; only null fails.
        return date == null;
    }

    @Override
    public void showError(View errorView) {
        showError(errorView, R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public boolean isBlocking() {
        // A missing date stops the form from being sent.
        return true;
    }

    /** Shows the message on the row's error view, a text input layout or a text view. */
    static void showError(View errorView, int messageAlias) {
        // Resolves through ResourceResolver.instance, not through any resolver a validator holds.
        String message = ResourceResolver.instance.getTextValue(messageAlias);
        // TextInputLayout is checked first because it is not a TextView; any other kind of view
        // gets no message.
        if (errorView instanceof TextInputLayout) {
            ((TextInputLayout) errorView).setError(message);
        } else if (errorView instanceof TextView) {
            ((TextView) errorView).setError(message);
        }
    }
}
