package com.dortevik.app.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.Account;

/** Marking transactions attended: the row's box, the save bar, the bank keeps the mark and the next load shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1200dp")
public class MarkAttendedJobTest {

    @Test
    public void markedTransactionsStayMarked() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.settle();
            Account checking = app.server.bank().accounts.get("1000123456");

            app.press("chk_attended@2"); // Grocery Mart
            app.press("chk_attended@3"); // Payroll Deposit, then unmarked again
            app.press("chk_attended@3");
            app.press("mark_attended_save_button");
            app.settle();
            assertTrue(app.texts().contains("Your transactions were updated."));
            app.pressText("OK");
            assertTrue(checking.transactions.get(1).attended);
            assertFalse(checking.transactions.get(2).attended);

            // another account, then back: the history loads again from the bank
            app.pressItem("list_of_accounts_layout", "High Yield Savings");
            assertTrue(app.waitFor(() -> app.texts().contains("Interest Paid"), 10000));
            app.pressItem("list_of_accounts_layout", "Everyday Checking");
            assertTrue(app.waitFor(() -> app.texts().contains("Grocery Mart"), 10000));
            assertTrue(((CheckBox) app.view("chk_attended@2")).isChecked());
            assertFalse(((CheckBox) app.view("chk_attended@3")).isChecked());
        }
    }
}
