/*
 * Runs the legacy card screens, chosen by a content flag, through each control in turn and checks
 * the bank's card record after every step. The flag is written into the bank's default English
 * content before logging in. The card record is fetched once and read after each action. Each
 * control is reached from the card's option buttons, mostly by pressing the option and then its
 * prompt text, and each step starts from the screen the last one left.
 */
package com.dortevik.app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.CardServices;

/**
 * Legacy card controls (alias_cards_should_use_legacy_ui): the card turned off, foreign use blocked, a merchant type
 * blocked, transaction type controls turned on and off again, and a spending limit above the card's maximum refused
 * before one within it is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class LegacyCardControlsJobTest {

    @Test
    public void theLegacyControlsOfTheDebitCardAreSaved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The flag is set before login, ahead of any screen that reads it; each
            // getAsJsonObject yields null if the seed lacks that level, and the next call would
            // then throw.
            app.server.bank().content.getAsJsonObject("default").getAsJsonObject("en").getAsJsonObject("booleans")
                    .addProperty("cards_should_use_legacy_ui", true);
            app.logInToDashboard();
            app.openMenuItem("Cards");
            // Merchants is one of the legacy option buttons, so waiting for it shows that the
            // legacy layout is the one on screen.
            assertTrue(app.waitFor(() -> app.texts().contains("Debit Card *9876") && app.texts().contains("Merchants"), 10000));
            JsonObject card = CardServices.card(app.server.bank(), app.server.bank().user("jsmith"), "4000123412349876");

            app.press("mainCardImageView");
            // The turn-off confirmation is answered by pressing its text.
            app.pressText("Turn off this card? It can no longer be used until you turn it on again.");
            assertTrue(app.waitFor(() -> app.texts().contains("Card is off. Double tap to turn it on."), 10000));
            assertFalse(card.get("card_status").getAsBoolean());

            app.pressItem("card_option_buttons_group", "Foreign");
            app.pressText("Block transactions outside the country?");
            assertTrue(app.waitFor(() -> app.texts().contains("Foreign transactions turned off for Debit Card *9876."), 10000));
            assertFalse(card.get("fgnUse").getAsBoolean());

            app.pressItem("card_option_buttons_group", "Merchants");
            app.pressText("Choose the merchant types to block.");
            assertTrue(app.waitFor(() -> app.current instanceof LegacyCardsMerchantControlsActivity, 10000));
            // The merchant filter is already on as soon as its screen opens, before anything is
            // saved.
            assertTrue(card.get("filterMerchantTypes").getAsBoolean());
            app.pressItem("grid_layout", "Travel");
            app.press("saveButton");
            assertTrue(app.waitFor(() -> app.texts().contains("Your card controls were updated."), 10000));
            // The asserts take the seed's third merchant type to be Travel; index 0 staying
            // allowed shows that the other types were left alone.
            assertFalse(card.getAsJsonArray("allowedMerchantTypes").get(2).getAsJsonObject().get("enabled").getAsBoolean());
            assertTrue(card.getAsJsonArray("allowedMerchantTypes").get(0).getAsJsonObject().get("enabled").getAsBoolean());

            app.pressItem("card_option_buttons_group", "Transactions");
            app.pressText("Choose the transaction types to block.");
            assertTrue(app.waitFor(() -> app.current instanceof LegacyCardsTransactionControlsActivity, 10000));
            // As with merchants, opening the transaction type screen turns its filter on;
            // disabling the controls turns it off again.
            assertTrue(card.get("filterTransactionTypes").getAsBoolean());
            app.press("disableControlsButtonGroup");
            app.pressText("Disable controls");
            assertTrue(app.waitFor(() -> app.texts().contains("Transaction type controls were turned off."), 10000));
            assertFalse(card.get("filterTransactionTypes").getAsBoolean());

            app.pressItem("card_option_buttons_group", "Spending");
            app.pressText("Set a spending limit for each transaction.");
            assertTrue(app.waitFor(() -> app.current instanceof LegacyCardsSpendingLimitActivity, 10000));
            // 2500 is above the card's maximum; the refusal shows as the field's error, with no
            // message to wait for, so settle lets the screen finish instead.
            app.type("amountUserInput", "2500");
            app.press("save_button");
            app.settle();
            assertEquals("Please enter a valid amount.", String.valueOf(((EditText) app.view("amountUserInput")).getError()));
            // The limit still holds the seed's 500.00, so the bank's record does not have the
            // refused amount.
            assertEquals("500.00", card.get("transactionLimit").getAsString());
            app.type("amountUserInput", "750");
            app.press("save_button");
            // Leaving the spending limit screen together with the message marks a saved limit; 750
            // is then stored as "750.00", with the amount filter on.
            assertTrue(app.waitFor(() -> !(app.current instanceof LegacyCardsSpendingLimitActivity)
                    && app.texts().contains("Your card controls were updated."), 10000));
            assertEquals("750.00", card.get("transactionLimit").getAsString());
            assertTrue(card.get("filterTransactionAmount").getAsBoolean());
        }
    }
}
