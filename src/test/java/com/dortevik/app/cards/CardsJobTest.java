/*
 * Turns the seeded debit card off from the Cards screen and checks the off state both in the
 * screen's text and in the bank's card record. The confirmation dialog is answered through the
 * private helpers rather than the driver: pressDialogButton picks a showing dialog from
 * Robolectric's list, and press searches its views for the button.
 */
package com.dortevik.app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bank.CardServices;

/** Card controls: the menu's Cards screen shows the seeded debit card; turning it off is confirmed, saved and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class CardsJobTest {

    @Test
    public void turningTheDebitCardOffIsSavedAndShown() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Cards");
            assertTrue(app.waitFor(() -> app.texts().containsAll(
                    Arrays.asList("Debit Card *9876", "Card is on. Double tap to turn it off.", "John Smith")), 10000));

            // Pressing the card image asks for confirmation rather than turning the card off at
            // once.
            app.press("cardImage");
            assertTrue(app.waitFor(() -> app.texts().contains("Turn off this card? It can no longer be used until you turn it on again."), 10000));
            pressDialogButton("Confirm");

            // The off text is awaited before the bank record is read, so the record is checked
            // after the app's request.
            assertTrue(app.waitFor(() -> app.texts().contains("Card is off. Double tap to turn it on."), 10000));
            JsonObject card = CardServices.card(app.server.bank(), app.server.bank().user("jsmith"), "4000123412349876");
            // card_status false is the bank's off state, and the formatted id stays as it was.
            assertFalse(card.get("card_status").getAsBoolean());
            assertEquals("Debit Card *9876", card.get("cardIDFormatted").getAsString());
        }
    }

    /** Presses the button with that text on a shown dialog (AppDriver finds views by the app's id names only). */
    private static void pressDialogButton(String text) {
        // Dialogs that were dismissed stay in the shown list, so isShowing filters them out; the
        // first dialog whose button is clicked ends the search.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && press(dialog.getWindow().getDecorView(), text)) {
                // Idling the main looper runs what the click posted before the caller's next wait.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Thrown when no showing dialog has a visible button with exactly this text, or when each
        // matching button's click reports no listener.
        throw new IllegalStateException("No dialog button " + text);
    }

    private static boolean press(View view, String text) {
        // contentEquals compares the characters, so a styled CharSequence still matches;
        // performClick returns false when the button has no click listener, and the search then
        // goes on.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        // Depth-first over the children, stopping at the first click that took effect.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
