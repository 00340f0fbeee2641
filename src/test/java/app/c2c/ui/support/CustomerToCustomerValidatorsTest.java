/*
 * Tests the validators for customer-to-customer payees and payments. The two account-number
 * validators compare the value against text held in the screen's fields, and
 * SufficientFundsValidator checks the amount against the account selected in the from-account
 * spinner. Each validator is given its screen when built and reads that screen's widgets only when
 * it is called, so the widgets can be swapped between checks. showError puts the matching message
 * on a TextInputLayout. PaymentIdConverter turns a payee builder into its AccountId.
 */
package app.c2c.ui.support;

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
import app.resources.ResourceResolver;
import calronex.widget.EditTextWidget;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import com.google.android.material.textfield.TextInputLayout;
import core.mobile.model.data.transfers.PayeeInfo;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer-to-customer: confirming the payee's account number, and the amount against the chosen account. */
@RunWith(RobolectricTestRunner.class)
public class CustomerToCustomerValidatorsTest {

    /**
     * All views are built in the app's light theme, since material widgets such as TextInputLayout
     * need one to inflate.
     */
    private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);

    /**
     * A form field holding only an EditText that already has the given text, which is what the
     * validators read.
     */
    private EditTextWidget field(String text) {
        EditTextWidget widget = new EditTextWidget();
        widget.editText = new EditText(themed);
        widget.editText.setText(text);
        return widget;
    }

    /**
     * A spinner with a single item, so its selected item is this account. A null account means no
     * account is selected.
     */
    private SpinnerComponent<AccountSummary> selected(AccountSummary account) {
        SpinnerComponent<AccountSummary> spinner = new SpinnerComponent<>();
        spinner.spinner = new Spinner(themed);
        spinner.spinner.setAdapter(new ArrayAdapter<>(themed, android.R.layout.simple_spinner_item,
                Collections.singletonList(account)));
        return spinner;
    }

    /**
     * Available goes in the primary slot and current goes in the secondary slot; a null leaves
     * that balance missing.
     */
    private static AccountDetails2 account(String available, String current) {
        AccountDetails2.AccountParams p = new AccountDetails2.AccountParams();
        p.accountMap = new AccountMap();
        p.accountMap.primary = balance(available);
        p.accountMap.secondary = balance(current);
        return new AccountDetails2(p);
    }

    private static AccountBalance balance(String amount) {
        if (amount == null) {
            return null;
        }
        AccountBalance balance = new AccountBalance();
        balance.balance = new BigDecimal(amount);
        return balance;
    }

    @Test
    public void confirmationMustRepeatTheAccountNumberExactly() {
        // Read before any check, so the error shown later can be compared with the configured
        // text.
        String mismatch = ResourceResolver.instance.getTextValue(R.string.alias_c2c_error_account_numbers_must_match_txt);
        CustomerToCustomerCreatePayee newPayee = new CustomerToCustomerCreatePayee();
        newPayee.accountNumber = field("000123");
        PayeeAccountNumberValidator payeeCheck = new PayeeAccountNumberValidator(newPayee);
        CustomerToCustomerCreatePayment payment = new CustomerToCustomerCreatePayment();
        payment.payeeAccountNumberField = field("000123");
        payment.confirmAccountNumberField = field("999");
        PaymentAccountNumberValidator paymentCheck = new PaymentAccountNumberValidator(payment);

        // Method references let both validators run through the same checks. Only an exact string
        // match passes: '123' fails because leading zeros count, and '000123 ' fails because
        // nothing is trimmed.
        for (FormCheck check : new FormCheck[] {payeeCheck::isInvalid, paymentCheck::isInvalid}) {
            assertFalse(check.isInvalid("000123"));
            assertTrue(check.isInvalid("123"));
            assertTrue(check.isInvalid("000123 "));
        }
        newPayee.accountNumber = field(" ");
        // The field and the value match, but a blank number is still refused.
        assertTrue("blank numbers never confirm", payeeCheck.isInvalid(" "));
        TextInputLayout layout = new TextInputLayout(themed);
        paymentCheck.showError(layout);
        assertEquals(mismatch, layout.getError().toString());
    }

    /**
     * One shared shape for both isInvalid methods, so they can be used as method references in a
     * single loop.
     */
    interface FormCheck {
        boolean isInvalid(Object value);
    }

    @Test
    public void amountMustBePositiveAndWithinTheAvailableOrElseCurrentBalance() {
        CustomerToCustomerCreatePayment payment = new CustomerToCustomerCreatePayment();
        // The validator is built before any account is chosen, so it must read the spinner each
        // time it checks.
        SufficientFundsValidator validator = new SufficientFundsValidator(payment);
        payment.fromAccountSpinner = selected(account("80.00", "500.00"));

        // A missing amount and a zero amount both fail; the amount must be above zero.
        assertTrue(validator.isInvalid(null));
        assertTrue(validator.isInvalid(BigDecimal.ZERO));
        // 80.00 equals the available balance and passes. 80.01 fails even though the current
        // balance is 500, because the available balance takes precedence when it exists.
        assertFalse(validator.isInvalid(new BigDecimal("80.00")));
        assertTrue("the available balance counts", validator.isInvalid(new BigDecimal("80.01")));
        TextInputLayout layout = new TextInputLayout(themed);
        validator.showError(layout);
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_p2p_insufficient_funds_txt), layout.getError().toString());

        // With no available balance, the current balance of 500 is the limit: 500 passes and
        // 500.01 fails.
        payment.fromAccountSpinner = selected(account(null, "500.00"));
        assertFalse(validator.isInvalid(new BigDecimal("500")));
        assertTrue(validator.isInvalid(new BigDecimal("500.01")));
        payment.fromAccountSpinner = selected(null);
        // With no account selected, the amount passes.
        assertFalse("no account chosen yet", validator.isInvalid(new BigDecimal("1")));
    }

    @Test
    public void selectedPayeeIsSentByItsId() {
        PaymentIdConverter converter = new PaymentIdConverter(new CustomerToCustomerCreatePayment());
        PayeeInfo.Builder payee = new PayeeInfo.Builder();
        payee.setId(new AccountId("C-9"));
        // The converter returns the selected payee's id; with no payee it returns null.
        assertEquals(new AccountId("C-9"), converter.convert(payee));
        assertNull(converter.convert(null));
    }
}
