/*
 * Drives the dashboard's transaction history against the in-process bank. The first test posts
 * fifteen parking debits to checking, waits for the oldest row to load, searches, and then applies
 * the filter dialog. In the dialog, an inverted amount range must be refused before type, date and
 * amount are applied together. The second test picks a date option, opens the date picker,
 * dismisses it without a date, and checks that reopening the dialog still shows the earlier option
 * checked. Each test logs in with its own AppDriver, which try-with-resources closes.
 */
package com.dortevik.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SearchView;

import com.dortevik.firstunited.R;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.LocalDate;

import bank.Account;
import bank.Txn;

/** The dashboard's transaction history: paging, the search field and the filter dialog, which reloads the history filtered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h4000dp")
public class TransactionFilterJobTest {

    @Test
    public void historyPagesAndSearchAndFilterNarrowIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            Account checking = app.server.bank().accounts.get("1000123456");
            for (int i = 0; i < 15; i++) {
                // Each debit gets its own id (PK0 to PK14), so all fifteen post as distinct rows.
                // They are dated from today back to fourteen days ago, which puts some of them
                // inside the last-seven-days window.
                checking.post(new Txn("PK" + i, LocalDate.now().minusDays(i), "Parking Meter", new BigDecimal("-3.00"), "debit", false));
            }
            app.logInToDashboard();
            // 27 transactions: the oldest is on the second page of 20
            assertTrue(app.waitFor(() -> app.texts().contains("ATM Withdrawal"), 10000));

            ((SearchView) app.view("search_view")).setQuery("grocery", false);
            // The wait polls until the search has taken effect, and only then is the matching row
            // checked.
            assertTrue(app.waitFor(() -> !app.texts().contains("Parking Meter"), 5000));
            assertTrue(app.texts().contains("Grocery Mart"));
            ((SearchView) app.view("search_view")).setQuery("", false);

            app.press("filter_button");
            app.settle();
            // The index after @ selects the option named in the trailing comment, so reordering
            // the dialog's options breaks these presses.
            app.press("btn_checkbox_or_switch@3"); // Amount
            app.type("txt_value", "200");
            app.type("txt_value@2", "50");
            app.press("action_button");
            // The low bound of 200 is above the high bound of 50, so applying must be refused with
            // this message. The fields are then retyped in the valid order.
            assertTrue(app.texts().contains("Invalid filter: The low amount must not be above the high amount."));
            app.type("txt_value", "50");
            app.type("txt_value@2", "200");
            app.press("btn_checkbox_or_switch@1"); // Type
            app.pressItem("grp_details", "Debits");
            app.press("btn_checkbox_or_switch@2"); // Date
            app.press("grp_last_seven");
            app.press("action_button");

            // Both conditions go in one predicate. "Grocery Mart" being gone alone could also hold
            // while the list is still empty, so requiring "Check 1042" proves the filtered reload
            // arrived.
            assertTrue(app.waitFor(() -> !app.texts().contains("Grocery Mart") && app.texts().contains("Check 1042"), 10000));
            assertFalse(app.texts().contains("Transfer from Savings"));
            assertFalse(app.texts().contains("Payroll Deposit ACME Corp"));
            assertFalse(app.texts().contains("Parking Meter"));
        }
    }

    @Test
    public void aDateFilterKeepsItsOptionWhenTheDatePickerIsClosedWithoutADate() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            assertTrue(app.waitFor(() -> app.texts().contains("ATM Withdrawal"), 10000));

            app.press("filter_button");
            app.settle();
            app.press("btn_checkbox_or_switch@2"); // Date
            app.press("grp_last_fourteen");
            app.press("grp_specific_date");
            app.settle();
            // Dismissing the picker leaves no specific date, and that must not discard the
            // last-fourteen-days choice made just before.
            app.back(); // the date picker, closed without a date
            app.settle();
            app.press("action_button");
            app.settle();

            app.press("filter_button");
            app.settle();
            // The checked state lives on the img_status CheckBox inside the option's row, not on
            // the row view itself.
            CheckBox lastFourteen = ((ViewGroup) app.view("grp_last_fourteen")).findViewById(R.id.img_status);
            assertTrue("the option shown checked is the one kept", lastFourteen.isChecked());
        }
    }
}
