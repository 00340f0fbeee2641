package app.core.widgets.form.validation;

import android.view.View;

import app.calronex.row.FormRow;

/**
 * Base of the form row validators: a subclass says when a value is invalid and marks the row's
 * error view (in {@link #showError} or {@link #onInvalid}). Errors block the form unless
 * {@link #isBlocking()} says otherwise.
 */
public abstract class FieldValidator<T> implements FormRow.Validator<T, View> {

    @Override
    public abstract boolean isInvalid(T value);

    @Override
    public void showError(View errorView) {
        onInvalid(errorView);
    }

    /** Marks errorView; called by the default {@link #showError}. */
    public void onInvalid(View errorView) {
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
