/*
 * End-to-end tests of External Transfers, driven through AppDriver against a simulated bank
 * server, with shadows for Play Services and for pages posted to a WebView. open logs in, picks
 * the menu item and settles. Each test then presses views by id or text, waits for the expected
 * activity, and checks both the screen text and the server's records. The first test creates,
 * edits and cancels an express transfer. The second adds an external account through its hosted
 * page, verifies it with its two deposit amounts and deletes it.
 */
package com.dortevik.app.a2a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.PopupMenu;

import com.dortevik.app.a2a.activity.AccountToAccountConfirmTransfer;
import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;
import com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer;
import com.dortevik.app.a2a.activity.AccountToAccountReviewTransfer;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import bank.Account;
import bank.Bank;
import bank.TransferServices;

/** External Transfers: a transfer to an account at another bank made, edited and cancelled; an account added through its page, verified and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, WebPostShadow.class})
public class AccountToAccountJobTest {

    // Returns a driver that has settled on the External Transfers screen; the caller closes it
    // through try-with-resources, even when an assertion fails.
    private static AppDriver open() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToDashboard();
        app.openMenuItem("External Transfers");
        app.settle();
        return app;
    }

    @Test
    public void anExpressTransferToTheCreditUnionIsEditedAndCancelled() throws Exception {
        try (AppDriver app = open()) {
            // The first parallax button opens the transfer form.
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountCreateTransfer, 10000));
            app.settle();
            app.type("currency", "150.00");
            // Selects "Express" in the list the driver finds as value@4.
            app.pressItem("value@4", "Express");
            app.press("text_input_end_icon"); // the calendar opens on the first day the bank allows: tomorrow
            app.press("button_ok");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountConfirmTransfer, 10000));
            app.settle();
            app.press("action_more");
            // The failure message carries the current activity and its texts. The expected date is
            // tomorrow, in MM/dd/yyyy form.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Your transfer of $150.00 to Credit Union Checking is scheduled for "
                    + DateTimeFormatter.ofPattern("MM/dd/yyyy").format(LocalDate.now().plusDays(1)) + "."), 20000));
            // This reference to the server's record is kept, and is later expected to show the
            // edited amount. The edit therefore changes this record rather than adding another.
            TransferServices.Transfer transfer = app.server.bank().a2aTransfers.get(0);
            assertEquals("express", transfer.serviceType);
            assertFalse("a transfer without a memo shows none", app.texts().contains("null"));

            // Pressing the transfer's row in the view pager opens its review, whose action_more
            // opens the same form for editing.
            app.pressItem("viewpager", "$150.00");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountReviewTransfer, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountCreateTransfer, 10000));
            app.settle();
            app.type("currency", "175.00");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountConfirmTransfer, 10000));
            app.settle();
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("$175.00"), 20000));
            assertEquals(new BigDecimal("175.00"), transfer.amount);

            app.pressItem("viewpager", "$175.00");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountReviewTransfer, 10000));
            app.settle();
            // action_main followed by Confirm cancels the transfer; the row disappears, and the
            // server holds no transfers.
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$175.00"), 20000));
            assertTrue(app.server.bank().a2aTransfers.isEmpty());
        }
    }

    @Test
    public void anAccountIsAddedOnItsPageVerifiedWithItsDepositsAndDeleted() throws Exception {
        try (AppDriver app = open()) {
            app.pressItem("sliding_tabs", "Accounts");
            // On the Accounts tab, the second parallax button opens the screen that hosts the
            // add-account page in a WebView.
            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.current instanceof AccountToAccountCreateExternalAccount, 10000));
            WebView page = app.view("webview");
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("a2a/addexternalaccount.html"));
            Bank bank = app.server.bank();
            Map<String, String> form = WebPostShadow.posted(page);
            assertTrue("the page is posted the device", bank.sessions.values().stream().anyMatch(s -> s.did.equals(form.get("did"))));

            // The page's form posts the account with the fields the app posted to it, and hands the reply to the bridge.
            app.typeOnPage("nickname", "Savings at Harbor Bank");
            app.typeOnPage("institution", "Harbor Bank");
            app.typeOnPage("routingnumber", "011000015");
            app.typeOnPage("accountnumber", "7700551234");
            app.pressOnPage("Add account");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Savings at Harbor Bank - 7700551234") && app.texts().contains("Pending"), 20000));
            // Index 1, because the bank already holds one external account; after the delete the
            // count is back to 1.
            Account added = bank.externalAccounts.get(1);

            app.press("history_action"); // Activate
            // Two wrong amounts keep the account unverified and show a message naming it.
            app.type("amount_1", "0.01");
            app.type("amount_2", "0.02");
            app.pressText("Verify");
            assertTrue(app.waitFor(() -> app.texts().contains("The amounts are not the two deposits made to Savings at Harbor Bank."), 10000));
            app.pressText("OK");
            app.press("history_action");
            // The deposits are entered in reverse order and still verify the account, so their
            // order does not matter.
            app.type("amount_1", added.attributes.get("deposit2").getAsString());
            app.type("amount_2", added.attributes.get("deposit1").getAsString());
            app.pressText("Verify");
            assertTrue(app.waitFor(() -> app.texts().contains("Savings at Harbor Bank is verified."), 10000));
            assertEquals("Active", added.attributes.get("status").getAsString());

            app.press("history_menu@2");
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The first item of the third row's popup menu is Delete; performIdentifierAction runs
            // its handler the way a tap on that item would.
            menu.getMenu().performIdentifierAction(menu.getMenu().getItem(0).getItemId(), 0); // Delete
            assertTrue(app.waitFor(() -> !app.texts().contains("Savings at Harbor Bank - 7700551234"), 10000));
            assertEquals(1, bank.externalAccounts.size());
        }
    }
}
