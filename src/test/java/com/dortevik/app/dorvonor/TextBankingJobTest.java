/*
 * Sets up text banking from Personalize: a first phone turned on, a second number refused, and two
 * accounts chosen. It then checks the bank's record and that opening the row again shows the same
 * values. Each text wait goes through shows, whose failure message lists the current screen and
 * its texts.
 */
package com.dortevik.app.dorvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources.ResourceResolver;
import bank.PersonalizeServices;

/** Text banking (Personalize's row): a phone turned on and the accounts chosen, shown again on the next open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class TextBankingJobTest {

    @Test
    public void aPhoneIsTurnedOnAndTheAccountsChosen() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Personalize");
            app.settle();
            // The row may lie below the screen, so it is scrolled into view before it is pressed.
            app.scrollTo("recycler_view", "Text Banking");
            app.pressItem("recycler_view", "Text Banking");
            shows(app, "Transfer from account");
            app.type("layout_wrapper", "302-555-0199");
            // Checking the first phone's box saves at once, and the message below confirms it.
            app.press("primary_checkbox");
            shows(app, "Your text banking settings were saved.");
            // the dialog shows the settings the bank now holds (Personalize's row too)
            assertTrue(app.texts().toString(), app.waitFor(() -> !app.texts().contains("No account selected")
                    && "3025550199".equals(ResourceResolver.instance.config.dorvoNorPhone1)
                    && ResourceResolver.instance.config.dorvoNorPhone2 == null, 20000));
            // the bank refuses a number that is not one
            app.type("layout_wrapper@2", "555");
            app.press("secondary_checkbox");
            // Three digits against the ten required; OK closes the error before the accounts are
            // chosen.
            shows(app, "Enter a phone number of 10 digits.");
            app.pressText("OK");
            // The first list sets the primary account and the second the account to transfer from,
            // as the saved record shows.
            app.pressItem("value@1", "Everyday Checking *3456");
            app.pressItem("value@2", "High Yield Savings *4321");
            // The dialog is done once its account heading is gone, and only then is the bank's
            // record read.
            app.press("action_more");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> !app.texts().contains("Transfer from account"), 20000));
            PersonalizeServices.TextBanking saved = app.server.bank().textBanking.get("jsmith");
            // The number is held as ten digits, without the dashes it was typed with.
            assertEquals("3025550199", saved.phone1);
            assertTrue(saved.active1);
            assertEquals("1000123456", saved.primaryAccount);
            assertEquals("1000654321", saved.fromAccount);

            // opened again, it shows what the bank holds
            app.pressItem("recycler_view", "Text Banking");
            shows(app, "Transfer from account");
            assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("3025550199", "Everyday Checking *3456", "High Yield Savings *4321")));
        }
    }

    /**
     * Waits with a 20000 limit for the text; a failure reports the current screen and every text
     * shown.
     */
    private static void shows(AppDriver app, String text) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(text), 20000));
    }
}
