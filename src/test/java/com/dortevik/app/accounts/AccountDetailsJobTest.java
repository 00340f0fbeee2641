/*
 * End-to-end test of the account details screen, driven through AppDriver against a simulated bank
 * on a screen 1200dp tall. It opens the third account's details and checks the details grid, the
 * Transactions+ summary and the by-month view. Through the settings it renames the account and
 * checks the name on the server and the dashboard. It then renames and hides the account in one
 * save and checks that the dashboard no longer lists it.
 */
package com.dortevik.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bank.Account;

/** An account's details: the details grid, money in and out (Transactions+), and its settings: nickname and hiding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1200dp")
public class AccountDetailsJobTest {

    @Test
    public void detailsShowAndTheSettingsRenameAndHideTheAccount() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.settle();

            app.press("btn_account_menu@2"); // High Yield Savings
            app.pressText("See details");
            assertTrue(app.waitFor(() -> app.current instanceof AccountDetails, 10000));
            app.settle();
            assertTrue(app.texts().contains("Interest Rate"));
            assertTrue(app.texts().contains("1.25%"));
            // The count and total come from the simulated bank's data for this account.
            assertTrue(app.texts().contains("4 transactions $320.63"));
            app.press("money_movement_btn_c"); // by month
            // The month view labels its newest period with the current month, formatted in US
            // English.
            assertTrue(app.texts().contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date())));

            app.press("img_account_settings");
            app.type("layout_wrapper", "Rainy Day Fund");
            app.press("save");
            assertTrue(app.waitFor(() -> app.texts().contains("The account is now called Rainy Day Fund."), 10000));
            // The server's account is looked up by its number; the same reference is checked again
            // after the second save.
            Account savings = app.server.bank().accounts.get("1000654321");
            assertEquals("Rainy Day Fund", savings.nickname);
            // Going back returns to the dashboard, which must already show the new nickname.
            app.current.onBackPressed();
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Rainy Day Fund"), 10000));

            // a new name and hidden at once
            app.press("btn_account_menu@2");
            app.pressText("See details");
            assertTrue(app.waitFor(() -> app.current instanceof AccountDetails, 10000));
            app.settle();
            app.press("img_account_settings");
            app.type("layout_wrapper", "Vacation Fund");
            app.press("hide_account");
            app.press("save");
            // Saving a new name and hiding together returns straight to the dashboard. Waiting for
            // another account's name confirms the list has drawn before checking that the hidden
            // one is absent.
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Auto Loan"), 10000));
            assertEquals("Vacation Fund", savings.nickname);
            assertTrue(savings.hidden);
            assertFalse(app.texts().contains("Vacation Fund"));
        }
    }
}
