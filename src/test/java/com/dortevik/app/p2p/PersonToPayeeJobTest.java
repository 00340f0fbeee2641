/*
 * Switches the app to payee-based person-to-person payments by editing the bank server's content,
 * then pays a listed payee, deletes it, and adds it again through the bank's web page. The content
 * edits precede logInToDashboard, since they change what the app receives from the server. Each
 * stage waits for its activity or text. The bank object taken at the start is then read to check
 * balances and stored payees.
 */
package com.dortevik.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment;
import com.dortevik.app.p2p.standard.activity.PersonToPersonSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;

/**
 * Pay People to payees (P2P with payees: the content's is_m2m_enabled off, p2poptions "1"): a payment to a payee with
 * its fee, the payee deleted and added again on the bank's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, WebPostShadow.class})
public class PersonToPayeeJobTest {

    @Test
    public void aPayeeIsPaidWithItsFeeDeletedAndAddedOnTheBanksPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            Bank bank = app.server.bank();
            JsonObject content = bank.content.getAsJsonObject("default").getAsJsonObject("en");
            content.getAsJsonObject("booleans").addProperty("is_m2m_enabled", false);
            content.getAsJsonObject("strings").addProperty("p2poptions", "{\"1\": {}}");
            app.logInToDashboard();
            app.openMenuItem("btn_person_to_person");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Mary"), 20000));

            app.press("history_action"); // the payee's Pay button
            assertTrue(app.waitFor(() -> app.current instanceof PersonToPersonCreatePayment, 10000));
            app.settle();
            // With no amount typed, done keeps the form open and shows the zero-amount error; the
            // form moves on only after an amount is entered.
            app.press("button_done");
            assertTrue(app.texts().contains("Please enter an amount greater than zero."));
            app.type("currency", "20.00");
            app.type("layout_wrapper@2", "Tickets");
            app.press("button_done");
            assertTrue(app.waitFor(() -> app.current instanceof PersonToPersonSubmitPayment, 10000));
            app.settle();
            // The review list is scrolled first so that the fee row's text can be found among the
            // visible texts.
            app.scrollTo("template_list", "$1.00");
            assertTrue(app.texts().contains("$1.00")); // the payee's fee
            app.press("action_more");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().stream().anyMatch(t -> t.startsWith("Your payment of $20.00 to Jones *1222 was sent.")), 20000));
            // Against seeded balances of 2450.75 and 640.10, the sender loses 21.00 (the 20.00
            // payment and the 1.00 fee), while the recipient gains only 20.00.
            assertEquals(new BigDecimal("2429.75"), bank.accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("660.10"), bank.accounts.get("2000111222").balance);
            // The history is refreshed by pulling, so the new payment's description can appear.
            app.pullToRefresh("swiperefresh");
            assertTrue(app.waitFor(() -> app.texts().contains("Tickets"), 10000));

            app.press("history_menu@2"); // the payee's (the payment's is the first)
            app.pressText("Delete payee");
            app.pressText("Delete");
            // Waiting for the payee's alias to leave the list keeps the server check after the
            // delete has completed.
            assertTrue(app.waitFor(() -> !app.texts().contains("Mary"), 10000));
            assertTrue(bank.p2pPayees.isEmpty());

            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.current instanceof PersonToPersonCreatePayee, 10000));
            WebView page = app.view("webview");
            // The add-payee screen is a WebView; its last loaded URL must be the add-payee page on
            // the test server's base URL.
            assertTrue(shadowOf(page).getLastLoadedUrl().equals(app.server.baseUrl() + "/web/p2p/addpayee.html"));
            // The page's form posts the member's account with the fields the app posted to it, then loads the CustomEvent URL.
            app.typeOnPage("name", "Jones");
            app.typeOnPage("alias", "Mary");
            app.typeOnPage("accountnumber", "2000111222");
            app.pressOnPage("Add payee");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));
            app.pullToRefresh("swiperefresh@2");
            assertTrue(app.waitFor(() -> app.texts().contains("Mary"), 10000));
            // The re-added payee is the only one after the delete, so index 0 holds the account
            // number typed on the page.
            assertEquals("2000111222", bank.p2pPayees.get(0).account.number);
        }
    }
}
