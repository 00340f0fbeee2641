/*
 * Builds a FullPersonToPersonCreatePaymentActivity with new, without launching it, and uses it
 * only to hold the fields that InsufficientFundsValidator and RecipientTypeListener read and
 * write. The account spinner comes from TestAccounts with a chosen account, built with a themed
 * context. One test checks the amount against the available balance and the transaction type; the
 * other checks which email and phone rows a payee's contact method shows.
 */
package app.p2p.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.core.data.model.p2p.Payee;
import app.core.data.model.p2p.RecipientType;
import calronex.widget.EditTextWidget;
import com.dortevik.app.bratevan.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.firstunited.R;
import com.dortevik.test.TestAccounts;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.account.AccountSummary;
import io.form.widget.TextWidget;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Full person-to-person: the send amount against the account, and which contact rows a payee's method shows. */
@RunWith(RobolectricTestRunner.class)
public class FullPersonToPersonRulesTest {

    /**
     * The spinner widgets are built with this themed context.
     */
    private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);
    private final FullPersonToPersonCreatePaymentActivity activity = new FullPersonToPersonCreatePaymentActivity();

    /**
     * A null amount leaves the primary balance unset, so the account has no known balance.
     */
    private static AccountDetails2 available(String amount) {
        AccountDetails2.AccountParams p = new AccountDetails2.AccountParams();
        p.accountMap = new AccountMap();
        if (amount != null) {
            p.accountMap.primary = new AccountBalance();
            p.accountMap.primary.balance = new BigDecimal(amount);
        }
        return new AccountDetails2(p);
    }

    @Test
    public void sendingNeedsAPositiveAmountWithinTheAvailableBalance() {
        InsufficientFundsValidator validator = new InsufficientFundsValidator(activity);
        activity.accountSpinner = TestAccounts.selected(themed, available("20.00"));

        // Null and negative amounts are invalid; 20.00 equals the balance and passes, and 20.01 is
        // one cent over.
        assertTrue(validator.isInvalid(null));
        assertTrue(validator.isInvalid(new BigDecimal("-1")));
        assertFalse(validator.isInvalid(new BigDecimal("20.00")));
        assertTrue(validator.isInvalid(new BigDecimal("20.01")));
        // With no known balance, or no account chosen yet, an amount over 20.00 is not rejected.
        activity.accountSpinner = TestAccounts.selected(themed, available(null));
        assertFalse(validator.isInvalid(new BigDecimal("20.01")));
        activity.accountSpinner = TestAccounts.selected(themed, null);
        assertFalse("no account chosen yet", validator.isInvalid(new BigDecimal("20.01")));

        activity.accountSpinner = TestAccounts.selected(themed, available("20.00"));
        // Type 1 is a request: the balance is ignored, but zero is still invalid.
        activity.transactionType = 1;
        assertFalse("a request takes no money from the account", validator.isInvalid(new BigDecimal("999")));
        assertTrue(validator.isInvalid(BigDecimal.ZERO));
    }

    @Test
    public void payeeWithAContactShowsItReadOnlyForTheChosenMethod() {
        // Each row widget is set up fresh before the listener first runs.
        activity.emailEntry = new EditTextWidget();
        activity.emailNonEditEntry = new TextWidget();
        activity.phoneEntry = new EditTextWidget();
        activity.phoneNonEditEntry = new TextWidget();
        activity.payee = new Payee("1", "Ann", "ann@example.com", RecipientType.EMAIL);
        RecipientTypeListener listener = new RecipientTypeListener(activity);

        // For EMAIL only the read-only email row shows; the editable email row and both phone rows
        // are gone.
        listener.call(RecipientType.EMAIL);
        assertEquals(View.VISIBLE, activity.emailNonEditEntry.getVisibility2());
        assertEquals(View.GONE, activity.emailEntry.getVisibility2());
        assertEquals(View.GONE, activity.phoneEntry.getVisibility2());
        assertEquals(View.GONE, activity.phoneNonEditEntry.getVisibility2());

        // For PHONE the read-only phone row shows and both email rows are gone, even though this
        // payee's contact is an email address.
        listener.call(RecipientType.PHONE);
        assertEquals(View.VISIBLE, activity.phoneNonEditEntry.getVisibility2());
        assertEquals(View.GONE, activity.phoneEntry.getVisibility2());
        assertEquals(View.GONE, activity.emailEntry.getVisibility2());
        assertEquals(View.GONE, activity.emailNonEditEntry.getVisibility2());

        // With no method chosen, the read-only phone row is gone as well.
        listener.call(null);
        assertEquals(View.GONE, activity.phoneNonEditEntry.getVisibility2());
    }
}
