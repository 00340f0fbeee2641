/*
 * Treats a payment form's end date as invalid only when none is chosen, and reports this through
 * the payment screen's displayError.
 */
package app.transfer.persontoperson.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;

import java.util.Date;

public class EndDateValidator implements FormRow.Validator {
    public final InternalPersonToPersonCreatePayment payment;

    public EndDateValidator(InternalPersonToPersonCreatePayment payment) {
        this.payment = payment;
    }

    @Override
    public void showError(View field) {
        TextInputLayout edit = (TextInputLayout) field;

        payment.displayError(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_error_select_end_date_txt));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean isInvalid(Object value) {
        Date date = (Date) value;

        // Any non-null Date passes, and no range or ordering check is made here.
        if (date == null) {
            return true;
        }

        return false;
    }

}
