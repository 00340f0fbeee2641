/*
 * Drives the internal person-to-person validators and the payee id converter on bare widgets
 * attached to activities that are never started. Each validator reads the fields it needs from its
 * activity at call time, so the tests swap those fields between calls and check again. isInvalid
 * decides, and showError reports. It writes either onto a TextInputLayout or through the
 * activity's displayError, which the anonymous subclass captures into shownError.
 */
package app.transfer.persontoperson.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.bank.client.model.identity.AccountId;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.resources.ResourceResolver;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.firstunited.R;
import com.dortevik.test.TestAccounts;
import com.dortevik.widgets.CurrencyEditText;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import com.google.android.material.textfield.TextInputLayout;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Internal person-to-person: the payment amount against the balance, the end date, the payee's account numbers. */
@RunWith(RobolectricTestRunner.class)
public class InternalPersonToPersonValidatorsTest {

    /**
     * The widgets are built against the app theme; TextInputLayout needs a Material theme to
     * inflate.
     */
    private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);
    /**
     * Holds the last message passed to displayError; it stays null until a validator reports
     * through the activity.
     */
    private String shownError;
    /**
     * Overriding displayError keeps messages out of the UI and records them in shownError.
     */
    private final InternalPersonToPersonCreatePayment payment = new InternalPersonToPersonCreatePayment() {
        @Override
        public void displayError(String message) {
            shownError = message;
        }
    };

    private static DateComponent date(Date value) {
        DateComponent date = new DateComponent();
        date.setDate(value);
        return date;
    }

    @Test
    public void amountMustBePositiveAndCoveredByTheAccountForPaymentsDueToday() {
        TransferAmountValidator validator = new TransferAmountValidator(payment);
        TextInputLayout field = new TextInputLayout(themed);
        payment.amountField = new CurrencyWidget();
        payment.amountField.amountField = new CurrencyEditText(themed);
        payment.dateComponent = date(null);
        // The source account holds 50.00, and the date starts unset, so the balance check cannot
        // run yet.
        payment.fromAccountSpinner = TestAccounts.selected(themed, TestAccounts.transferable(null, null, "50.00", null));

        // A zero amount fails before any balance check and gets the generic amount message.
        payment.amountField.setAmount(BigDecimal.ZERO);
        assertTrue(validator.isInvalid(null));
        validator.showError(field);
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt), field.getError().toString());

        // 50.01 is one cent over the balance, but without a date the balance check is skipped.
        payment.amountField.setAmount(new BigDecimal("50.01"));
        assertFalse("no date chosen yet", validator.isInvalid(null));
        // A date of today turns the check on: 50.01 fails, and 50.00 then passes, so an amount
        // equal to the balance is allowed.
        payment.dateComponent = date(new Date());
        assertTrue(validator.isInvalid(null));
        validator.showError(field);
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_insufficent_funds_txt),
                field.getError().toString());
        payment.amountField.setAmount(new BigDecimal("50.00"));
        assertFalse(validator.isInvalid(null));

        // 900 is far over 50.00, yet a date of tomorrow skips the check. A null account in the
        // spinner skips it as well.
        payment.amountField.setAmount(new BigDecimal("900"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        payment.dateComponent = date(tomorrow.getTime());
        assertFalse("future payments are not checked", validator.isInvalid(null));
        payment.dateComponent = date(new Date());
        payment.fromAccountSpinner = TestAccounts.selected(themed, null);
        assertFalse("no account chosen yet", validator.isInvalid(null));

        // Editing a payment checks its own account, not the spinner's.
        payment.editMode = true;
        // In edit mode the validator reads the edited payment's account: 900 against 10.00 fails,
        // although the spinner has no account.
        ScheduledPayment.ScheduledPaymentImpl edited = new ScheduledPayment.ScheduledPaymentImpl();
        edited.bankAccount = TestAccounts.transferable(null, null, "10.00", null);
        payment.editedPayment = edited;
        assertTrue(validator.isInvalid(null));
        // The fourth argument to TestAccounts.transferable is the account's own flag for the
        // balance check; false lets 900 pass against 10.00.
        edited.bankAccount = TestAccounts.transferable(null, null, "10.00", false);
        assertFalse("the account turns the balance check off", validator.isInvalid(null));
    }

    @Test
    public void recurringPaymentNeedsAnEndDate() {
        // A null end date is invalid and any date is valid. The error goes through displayError,
        // not onto the passed field.
        EndDateValidator validator = new EndDateValidator(payment);
        assertTrue(validator.isInvalid(null));
        assertFalse(validator.isInvalid(new Date()));
        validator.showError(new TextInputLayout(themed));
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_error_select_end_date_txt),
                shownError);
    }

    @Test
    public void confirmedAccountNumberMustMatchAndNotBeBlank() {
        InternalPersonToPersonCreatePayee payee = new InternalPersonToPersonCreatePayee();
        payee.accountNumberField = new EditTextWidget();
        payee.accountNumberField.editText = new EditText(themed);
        AccountMatchValidator validator = new AccountMatchValidator(payee);

        // The comparison is exact, so a leading space fails. Two equal blank strings still fail,
        // so a blank account number is rejected before any match.
        payee.accountNumberField.editText.setText("12345678");
        assertFalse(validator.isInvalid("12345678"));
        assertTrue(validator.isInvalid("12345679"));
        assertTrue(validator.isInvalid(" 12345678"));
        payee.accountNumberField.editText.setText("  ");
        assertTrue(validator.isInvalid("  "));
        TextInputLayout field = new TextInputLayout(themed);
        validator.showError(field);
        assertEquals(ResourceResolver.instance.getTextValue(
                R.string.alias_internal_person_to_person_error_account_numbers_must_match_txt), field.getError().toString());
    }

    @Test
    public void selectedPayeeIsSentByItsId() {
        // The converter returns the payee's id and returns null for a null payee.
        PaymentIdConverter converter = new PaymentIdConverter(payment);
        Payee.PayeeImpl payee = new Payee.PayeeImpl();
        payee.id = new AccountId("P-7");
        assertEquals(new AccountId("P-7"), converter.convert(payee));
        assertNull(converter.convert(null));
    }
}
