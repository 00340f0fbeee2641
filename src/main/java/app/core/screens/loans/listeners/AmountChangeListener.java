/*
 * Validates the loan transfer amount for a form row. An amount of 0.00 or below is rejected with
 * the required-field message, and the row blocks submission until it is fixed.
 */
package app.core.screens.loans.listeners;

import android.view.View;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.firstunited.R;

import java.math.BigDecimal;

import app.calronex.row.FormRow;
import app.ui.util.UiHelper;
import calronex.widget.CurrencyWidget;

/**
 * Checks the transfer amount: it must be above zero.
 */
public class AmountChangeListener implements FormRow.Validator<BigDecimal, View> {

    public final LoansCreateActivity activity;
    public final CurrencyWidget widget;

    public AmountChangeListener(LoansCreateActivity activity, CurrencyWidget widget) {
        this.activity = activity;
        this.widget = widget;
    }

    @Override
    public boolean isInvalid(BigDecimal amount) {
        // signum ignores scale, so 0.00 is rejected like 0, while 0.01 passes; a missing amount is
        // rejected too.
        return amount == null || amount.signum() <= 0;
    }

    @Override
    public void showError(View errorView) {
        // Uses the required-field message; the shared helper puts it on the row's error view.
        SendDateChangeListener.showError(errorView, R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
