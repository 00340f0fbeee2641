package app.core.widgets.form.validation;

import android.view.View;

import app.calronex.row.FormRow;

/**
 * Base of the form row validators: a subclass says when a value is invalid and marks the row's
 * error view (in {@link #showError} or {@link #onInvalid}). Errors block the form unless
 * {@link #isBlocking()} says otherwise.
 */
public abstract class FieldValidator<T> implements FormRow.Validator<T, View> {

    /** Whether the value is invalid; by default what {@link #validate} says. */
    @Override
    public boolean isInvalid(T value) {
        return validate(value);
    }

    /** The check under another name: true when the value is invalid. False by default. */
    public boolean validate(T value) {
        return false;
    }

    @Override
    public void showError(View errorView) {
        onInvalid(errorView);
    }

    /** Marks errorView; called by the default {@link #showError}. By default hands on to {@link #onIconClick}. */
    public void onInvalid(View errorView) {
        onIconClick(errorView);
    }

    /** Marks the row's error view (the hook some rows name after their error icon); empty by default. */
    public void onIconClick(View errorView) {
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
