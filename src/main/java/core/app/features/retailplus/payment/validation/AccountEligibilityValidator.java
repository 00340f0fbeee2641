package core.app.features.retailplus.payment.validation;

import android.view.View;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.firstunited.R;

import app.core.widgets.form.validation.FieldValidator;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;

/**
 * Checks the from (offset) account of a business payment: one must be chosen while the row is
 * shown. The error reads alias_retail_plus_create_payment_error_required_from_account_txt.
 */
public class AccountEligibilityValidator extends FieldValidator<AccountDetails2> {

    public final FenbeRiaCreatePayment screen;

    public AccountEligibilityValidator(FenbeRiaCreatePayment screen) {
        this.screen = screen;
    }

    @Override
    public boolean isInvalid(AccountDetails2 account) {
        return account == null && screen.fromAccountSpinner.isDisplayed();
    }

    @Override
    public void showError(View errorView) {
        screen.fromAccountSpinner.setError(ResourceResolver.instance
                .getTextValue(R.string.alias_retail_plus_create_payment_error_required_from_account_txt));
    }
}
