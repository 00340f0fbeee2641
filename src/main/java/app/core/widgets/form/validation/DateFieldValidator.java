/*
 * Overrides both checks of FieldValidator: isInvalid compares the recurrence's end date with the
 * start date component's value, and showError writes the end date message into whichever error
 * view the row passes.
 */
package app.core.widgets.form.validation;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;

/**
 * Validates a recurrence row against the start date row: a schedule that ends on a date must end
 * after the start date.
 */
public class DateFieldValidator extends FieldValidator<RecurringSchedule> {

    public final DateComponent startDateComponent;

    public DateFieldValidator(DateComponent startDateComponent) {
        this.startDateComponent = startDateComponent;
    }

    @Override
    public boolean isInvalid(RecurringSchedule schedule) {
        Date start = startDateComponent.getValue();
        // Anything it cannot judge (no schedule, no start date, another termination type or a
        // value that is not a Date) counts as valid.
        if (schedule == null || start == null || schedule.terminationCondition == null
                || schedule.terminationCondition.type != NavigationPolicy.TerminationType.END_DATE
                || !(schedule.terminationCondition.value instanceof Date)) {
            return false;
        }
        // Dates compare as instants, so an end equal to the start instant is invalid and only a
        // strictly later one, even by a millisecond, passes.
        return !((Date) schedule.terminationCondition.value).after(start);
    }

    @Override
    public void showError(View errorView) {
        String message = errorView.getContext().getString(R.string.recurrence_end_date_error_txt);
        if (errorView instanceof TextInputLayout) {
            ((TextInputLayout) errorView).setError(message);
        } else if (errorView instanceof TextView) {
            ((TextView) errorView).setError(message);
        }
    }
}
