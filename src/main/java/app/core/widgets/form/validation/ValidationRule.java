package app.core.widgets.form.validation;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.ResourceResolver;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;

/**
 * Checks a recurrence that ends after a number of payments: the number must be at least
 * {@link #minimumCount} (a changed series may keep 1 payment left, a new one needs 2). The error
 * reads alias_scheduletransfer_errorinvalidrepeatrecurrence_txt.
 */
public class ValidationRule extends FieldValidator<RecurringSchedule> {

    public final int minimumCount;

    public ValidationRule(int minimumCount) {
        this.minimumCount = minimumCount;
    }

    @Override
    public boolean isInvalid(RecurringSchedule schedule) {
        if (schedule == null || schedule.terminationCondition == null
                || schedule.terminationCondition.type != NavigationPolicy.TerminationType.NUMBER) {
            return false;
        }
        Object count = schedule.terminationCondition.value;
        try {
            return count == null || Integer.parseInt(count.toString().trim()) < minimumCount;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    @Override
    public void onInvalid(View errorView) {
        String message = ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_errorinvalidrepeatrecurrence_txt);
        if (errorView instanceof TextInputLayout) {
            ((TextInputLayout) errorView).setError(message);
        } else if (errorView instanceof TextView) {
            ((TextView) errorView).setError(message);
        }
    }
}
