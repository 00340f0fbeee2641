/*
 * Exercises the standard transfer form's validators on widgets attached to a
 * TransferCreateActivity that is never started. The fields they consult (from account, start date,
 * recurrence) are TextWidget rows, whose values the tests replace between calls. Messages come out
 * either through showMessageSnackbar, captured into snackbar, or onto a TextInputLayout. One test
 * swaps ResourceResolver's shared server content to flip a boolean setting. restoreServerContent
 * puts the original back after each test, so later tests see the singleton as before.
 */
package app.transfer.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import app.bank.client.model.identity.AccountId;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.schedule.query.OccurrenceSummary;
import calronex.widget.CurrencyWidget;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.firstunited.R;
import com.dortevik.test.TestAccounts;
import com.dortevik.widgets.CurrencyEditText;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import io.form.widget.TextWidget;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transfer form's checks of the accounts, the amount against the balance, and the memo. */
@RunWith(RobolectricTestRunner.class)
public class TransferValidatorsTest {

    /**
     * Holds the last text passed to showMessageSnackbar.
     */
    private String snackbar;
    /**
     * The override records the text instead of showing a snackbar.
     */
    private final TransferCreateActivity form = new TransferCreateActivity() {
        @Override
        public Snackbar showMessageSnackbar(String text) {
            snackbar = text;
            return null;
        }
    };
    private final ResourceResolver rr = ResourceResolver.instance;
    private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);

    /**
     * This is captured when the instance is built, before any test replaces it. JUnit builds a new
     * instance per test, so it is the content in place as that test starts.
     */
    private final MarketingManager saved = rr.resources;

    @After
    public void restoreServerContent() {
        rr.resources = saved;
    }

    /**
     * Wraps a value the way the form's TextWidget fields hold it; the validators read these
     * values.
     */
    private static TextWidget row(Serializable value) {
        TextWidget row = new TextWidget();
        row.setValue(value);
        return row;
    }

    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    @Test
    public void accountsMustBothBeChosenDifferAndMatchInTypeAcrossCustomers() {
        AccountSelectionValidator validator = new AccountSelectionValidator(form, rr);
        Spinner spinner = new Spinner(themed);
        AccountDetails2 checking = TestAccounts.transferable("1001", "DDA", "0", null);
        // The from account is 1001 of type DDA, with a balance of 0, since this test checks only
        // the selection.
        form.fromAccountComponent = row(checking);

        // A null to-account fails with the required-field message, shown as a snackbar.
        assertTrue(validator.isInvalid(null));
        validator.showError(spinner);
        assertEquals(rr.getTextValue(R.string.alias_io_form_required_field_error_message_txt), snackbar);

        // A separate object with the same number 1001 and type still counts as the same account,
        // so the comparison does not depend on object identity.
        assertTrue(validator.isInvalid(TestAccounts.transferable("1001", "DDA", "0", null)));
        validator.showError(spinner);
        assertEquals(rr.getTextValue(R.string.alias_scheduletransfer_errorsameaccounts_txt), snackbar);

        AccountDetails2 savings = TestAccounts.transferable("2002", "SAV", "0", null);
        assertFalse("transfers across customers allowed", validator.isInvalid(savings));
        // A fresh MarketingManager with the setting false makes the differing type SAV fail.
        // Another DDA account, 3003, passes, so with the setting off the two accounts must share a
        // type.
        rr.resources = new MarketingManager();
        rr.resources.booleans.put("are_transfersacrosscustomers_allowed", false);
        assertTrue(validator.isInvalid(savings));
        validator.showError(spinner);
        assertEquals(rr.getTextValue(R.string.alias_scheduletransfer_errormultitin_txt), snackbar);
        assertFalse(validator.isInvalid(TestAccounts.transferable("3003", "DDA", "0", null)));

        // With no from account chosen, the check is skipped and the to-account passes.
        form.fromAccountComponent = row(null);
        assertFalse("no from account yet", validator.isInvalid(savings));
    }

    @Test
    public void amountMustBePositiveAndWithinTheBalanceForTransfersDueToday() {
        CurrencyWidget amount = new CurrencyWidget();
        amount.amountField = new CurrencyEditText(themed);
        // AmountValidator reads the amount from the CurrencyWidget passed in, and the balance from
        // the form's from-account row, here 100.00.
        AmountValidator validator = new AmountValidator(form, amount);
        TextInputLayout field = new TextInputLayout(themed);
        form.fromAccountComponent = row(TestAccounts.transferable("1001", "DDA", "100.00", null));
        form.startDateValue = row(null);

        amount.setAmount(BigDecimal.ZERO);
        assertTrue(validator.isInvalid(BigDecimal.ZERO));
        validator.showError(field);
        assertEquals(rr.getTextValue(R.string.alias_io_form_amount_error_message_txt), field.getError().toString());

        // 100.01 passes while there is no start date. It fails once the start date is today, and
        // 100.00 then passes, so an amount equal to the balance is allowed.
        amount.setAmount(new BigDecimal("100.01"));
        assertFalse("no start date yet", validator.isInvalid(null));
        form.startDateValue = row(new Date());
        assertTrue(validator.isInvalid(null));
        validator.showError(field);
        assertEquals(rr.getTextValue(R.string.alias_scheduletransfer_errorinsufficientfunds_txt), field.getError().toString());
        amount.setAmount(new BigDecimal("100.00"));
        assertFalse(validator.isInvalid(null));

        // 5000 with a start three days out passes, because only a transfer starting today is held
        // to the balance.
        amount.setAmount(new BigDecimal("5000"));
        form.startDateValue = row(daysFromToday(3));
        assertFalse("future transfers are not checked against today's balance", validator.isInvalid(null));
        form.startDateValue = row(new Date());
        form.fromAccountComponent = row(TestAccounts.transferable("1001", "DDA", "100.00", false));
        assertFalse("the account turns the balance check off", validator.isInvalid(null));
    }

    @Test
    public void memoIsRequiredUnlessOneTimeTodayAndLimitedToTheFieldLength() {
        OccurrenceSummary.Builder limits = new OccurrenceSummary.Builder();
        // The sequence of 10 acts as the memo's length limit: "1234567890" passes and an
        // 11-character memo fails.
        limits.sequence = 10;
        MemoValidator validator = new MemoValidator(form, limits.build());
        NamedId.NamedIdBuilder id = new NamedId.NamedIdBuilder();
        // This frequency, built as oneTime with repeating set, together with a start of today
        // makes the memo optional, so " " passes.
        Frequency.FrequencyBuilder oneTime = new Frequency.FrequencyBuilder(id);
        oneTime.repeating = true;
        form.recurrenceComponent = row(new RecurringSchedule(new Frequency(oneTime), null));
        form.startDateValue = row(new Date());

        assertFalse(validator.isInvalid(" "));
        assertFalse(validator.isInvalid("1234567890"));
        assertTrue(validator.isInvalid("12345678901"));

        // A start of tomorrow makes the memo required: null and whitespace fail, and "rent"
        // passes.
        form.startDateValue = row(daysFromToday(1));
        assertTrue(validator.isInvalid(null));
        assertTrue(validator.isInvalid("  "));
        assertFalse(validator.isInvalid("rent"));

        // A frequency from a default builder requires a memo even for a start of today.
        form.recurrenceComponent = row(new RecurringSchedule(new Frequency(new Frequency.FrequencyBuilder(id)), null));
        form.startDateValue = row(new Date());
        assertTrue("recurring transfers need a memo", validator.isInvalid(""));
        // A limits object with no sequence set imposes no length limit.
        assertFalse(new MemoValidator(form, new OccurrenceSummary.Builder().build()).isInvalid("no limit set at all"));
    }
}
