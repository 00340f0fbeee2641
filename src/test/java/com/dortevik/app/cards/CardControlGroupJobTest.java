/*
 * Drives the new card screens end to end through AppDriver against the test server's bank, and
 * checks each change both on screen and in the bank's stored card or alert settings. The card
 * record is fetched once and read again after each action, so the asserts rely on it being the
 * bank's own record of the values the app's requests wrote. Foreign use, the spending limit and a
 * purchase alert are set in that order, and each step starts from the screen the last one left.
 */
package com.dortevik.app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alerts.settings.NotificationChannel2;
import bank.CardServices;

/**
 * New card controls: the card's menu opens its control group, where foreign use is switched off and the spending limit
 * (refused above the card's maximum) is set; the menu's card alerts set a purchase alert's amount and email delivery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class CardControlGroupJobTest {

    @Test
    public void theCardMenuSetsControlsAndAlerts() throws Exception {
        // The driver is closed by try-with-resources even when an assert fails part way.
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Cards");
            // Each waitFor sits inside assertTrue, so a condition that does not hold within the
            // given limit fails the test at that step.
            assertTrue(app.waitFor(() -> app.texts().contains("Debit Card *9876"), 10000));
            app.settle();
            JsonObject card = CardServices.card(app.server.bank(), app.server.bank().user("jsmith"), "4000123412349876");

            app.press("extendedMenu");
            assertTrue(app.texts().containsAll(Arrays.asList("Turn off card", "Card controls", "Card alerts")));
            app.pressText("Card controls");
            // $500.00 is the seed's limit for each transaction, the starting point that the later
            // $800.00 replaces.
            assertTrue(app.waitFor(() -> app.texts().contains("Up to $500.00 a transaction"), 10000));
            app.press("statusIndicator@2");
            assertTrue(app.waitFor(() -> app.texts().contains("Foreign transactions turned off for Debit Card *9876."), 10000));
            // fgnUse false is the bank's record that foreign use is switched off.
            assertFalse(card.get("fgnUse").getAsBoolean());

            app.pressItem("cardControlDetailsList", "Transaction amount");
            app.type("amount_entry", "3000");
            // 3000 is above the $2,000.00 maximum, so save stays disabled and the wrapper carries
            // the error; the amount is retyped before save is pressed.
            assertFalse(app.view("btn_save").isEnabled());
            assertEquals("The amount cannot be more than $2,000.00.", String.valueOf(((TextInputLayout) app.view("amount_entry_wrapper")).getError()));
            app.type("amount_entry", "800");
            app.press("btn_save");
            assertTrue(app.waitFor(() -> app.texts().contains("The spending limit of Debit Card *9876 is $800.00."), 10000));
            assertTrue(app.texts().contains("Up to $800.00 a transaction"));
            // Saving 800 also turns on filterTransactionAmount, and the bank holds the limit with
            // two decimals as "800.00".
            assertEquals("800.00", card.get("transactionLimit").getAsString());
            assertTrue(card.get("filterTransactionAmount").getAsBoolean());

            app.press("extendedMenu");
            app.pressText("Card alerts");
            // The alert groups screen is matched by its class and a known row, so the next press
            // does not reach the screen before it.
            assertTrue(app.waitFor(() -> app.current instanceof AlertGroupsDisplayActivity && app.texts().contains("Card status"), 10000));
            app.pressItem("alerts_common_list", "Transactions");
            assertTrue(app.waitFor(() -> app.current instanceof AlertsDisplayActivity
                    && app.texts().contains("A purchase of more than $0.00 is made"), 10000));
            // The first delivery method is turned on before the amount is typed; the saved
            // settings below show it to be email.
            app.press("alert_method1");
            app.type("alert_value_entry", "250");
            app.pressText("Confirm");
            // The new amount shows at once, before the bank has saved it, so the save is awaited
            // separately on the next line.
            assertTrue(app.texts().contains("A purchase of more than $250.00 is made"));
            // Alert settings are keyed by user, card number and the alert's code, joined with
            // slashes.
            assertTrue(app.waitFor(() -> app.server.bank().alertSettings.containsKey("jsmith/4000123412349876/401"), 10000));
            JsonObject saved = app.server.bank().alertSettings.get("jsmith/4000123412349876/401");
            assertEquals("250.00", saved.get("threshold_dollar_amount").getAsString());
            assertTrue(saved.get("email_enabled").getAsBoolean());
            // The screen's own alert model must agree with the saved email flag.
            assertTrue(((AlertsDisplayActivity) app.current).adapter.alerts.get(0).isChannelEnabled(NotificationChannel2.EMAIL));
        }
    }
}
