/*
 * Checks a required spinner row and shows its error. A null selection is invalid and the check is
 * blocking. showError prefers the component's requiredError over the shared required-field text,
 * announces the message for accessibility with a delay of 200, and sets it both as the component's
 * label text and as its error.
 */
package calronex.spinner;

import android.widget.Spinner;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.ui.util.UiHelper;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

/**
 * Required-field validator used by the SpinnerComponent.
 */
public class RequiredSpinnerValidator implements FormRow.Validator<Object, Spinner> {

    public final SpinnerComponent component;

    public RequiredSpinnerValidator(SpinnerComponent component) {
        super();
        this.component = component;
    }

    @Override
    public boolean isInvalid(Object value) {
        return value == null;
    }

    @Override
    public void showError(Spinner spinner) {

        String inlineError =
                ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
        if (this.component.requiredError != null) {
            inlineError = this.component.requiredError;
        }
        if (inlineError != null) {

            // Fire accessibility announcement
            UiHelper.announceDelayed(this.component.spinner, inlineError, 200L);
            this.component.labelText = inlineError;
            this.component.setError(inlineError);
        }
    }

    @Override
    public boolean isBlocking() {
        // Returns true, whereas the validators of the text and amount widgets in the other files
        // return false.
        return true;
    }
}
