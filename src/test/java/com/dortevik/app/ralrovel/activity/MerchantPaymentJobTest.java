/*
 * Runs merchant payments end to end. A logged-in member pays by bank account, edits that payment,
 * then tries a card; a guest pays by check image from the springboard. Each screen is reached
 * through shows(), which waits for the activity class and settles it, and last() reads the
 * server's merchant-payment list to check what was booked. The card attempt ends in the app's card
 * error, so the newest booked payment is still the edited bank-account one.
 */
package com.dortevik.app.ralrovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.check.CameraPreview;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.RalroVelServices;

/**
 * A new merchant payment: a member's by bank account from the Invoices' merchant list (the merchant's details, where
 * it is made a favourite, the calendar, the bank's name by its routing number, the review), then changed, and one by
 * card (its token from the card gateway's stand-in, then the card error the app reports); a guest's by check image from the
 * springboard, with the payer's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class MerchantPaymentJobTest {

    /**
     * Fails with the current activity and visible texts when an instance of the screen class does
     * not become current within the wait.
     */
    private static void shows(AppDriver app, Class<?> screen) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> screen.isInstance(app.current), 20000));
        app.settle();
    }

    /** Types the values into the form's fields layout_wrapper, layout_wrapper@2, ... */
    private static void fill(AppDriver app, String... values) {
        // Index i maps to the wrapper with suffix i + 1, the first having none; three values fill
        // layout_wrapper, layout_wrapper@2 and layout_wrapper@3.
        for (int i = 0; i < values.length; i++) {
            app.type(i == 0 ? "layout_wrapper" : "layout_wrapper@" + (i + 1), values[i]);
        }
    }

    /** On the merchant list: the first merchant's menu, "Pay now". */
    private static void payDoverLawnCare(AppDriver app) {
        shows(app, RalroVelSelectMerchant.class);
        // Waiting for the merchant's name makes sure the list has loaded before its first menu is
        // pressed.
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Dover Lawn Care"), 20000));
        app.press("history_menu");
        app.pressText("Pay now");
    }

    private static RalroVelServices.MerchantPayment last(AppDriver app) {
        // Reads the last element of the server's merchant payments; inside waitFor lambdas it is
        // evaluated again on each check.
        return app.server.bank().ralroVel.payments.get(app.server.bank().ralroVel.payments.size() - 1);
    }

    @Test
    public void aMemberPaysByBankAccountAndChangesThePayment() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Invoices");
            // The invoice list comes first; its new-payment button opens the merchant list.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("INV-1201"), 20000));
            app.settle();
            app.press("parallax_button_1");
            shows(app, RalroVelSelectMerchant.class);
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Harbor Dental"), 20000));
            app.pressItem("recycler_view", "Dover Lawn Care");
            assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("14 Elm St"), 10000));
            app.press("overlay_favorite_button");
            // The favourite is checked on the server: the first merchant's favoriteOf must come to
            // contain the logged-in user.
            assertTrue("ralrovel_favorite", app.waitFor(() -> app.server.bank().ralroVel.merchants.get(0).favoriteOf.contains("jsmith"), 20000));
            app.press("pay_now_button");

            shows(app, RalroVelCreatePayment.class);
            app.type("layout_wrapper", "INV-1300");
            app.pressItem("value", "Bank account");
            app.settle();
            app.type("currency", "42.50");
            // The date field's end icon must be visible once Bank account is chosen; a click on
            // its edit text opens the calendar, whose Done text is awaited.
            TextInputLayout date = app.view("layout_wrapper@3");
            assertEquals("Payment date", String.valueOf(date.getHint()));
            assertTrue("the date's arrow shows again once a method is chosen", date.isEndIconVisible());
            date.getEditText().performClick();
            assertTrue("ralrovel_calendar_info " + app.texts(), app.waitFor(() -> app.texts().contains("Done"), 20000));
            app.press("button_ok");
            app.press("btn_next");

            shows(app, RalroVelCreateAch.class);
            // The account number is typed twice, then a routing number whose checksum fails:
            // weights 3,7,1 repeated give 0+21+1+3+0+0+3+0+3 = 31, not a multiple of ten.
            fill(app, "John Smith", "998877", "998877", "031100103");
            app.press("btn_next");
            assertTrue(app.texts().toString(), app.texts().contains("Enter a valid routing number."));
            // 031100102 sums to 30, so it passes, and the bank's name is then looked up from it.
            app.type("layout_wrapper@4", "031100102");
            assertTrue("bank_name_lookup " + app.texts(), app.waitFor(() -> app.texts().contains("First United Bank"), 20000));
            app.pressItem("value@2", "Personal Checking");
            app.press("btn_next");

            shows(app, RalroVelSubmitPayment.class);
            assertTrue(app.texts().toString(), app.texts().contains("$42.50") && app.texts().contains("Dover Lawn Care"));
            app.pressText("Confirm");
            assertTrue("ralrovel_ach_payment " + app.texts(), app.waitFor(() -> "INV-1300".equals(last(app).invoiceNumber), 20000));
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("INV-1300"), 20000));
            // The booked payment records the typed account number as fromAccount and the logged-in
            // user as uid.
            assertEquals(new BigDecimal("42.50"), last(app).amount);
            assertEquals("998877", last(app).fromAccount);
            assertEquals("jsmith", last(app).uid);
            app.settle();

            app.press("history_menu");
            app.pressText("Edit payment");
            shows(app, RalroVelCreatePayment.class);
            app.type("currency", "45.00");
            app.press("btn_next");
            shows(app, RalroVelSubmitPayment.class);
            app.pressText("Confirm");
            assertTrue("ralrovel_update_payment", app.waitFor(() -> new BigDecimal("45.00").equals(last(app).amount), 20000));

            // By card: the card goes to the gateway's token host (the stand-in), which gives a token; the app then reports
            // a card error, as its card branch is written, and books nothing.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 20000));
            app.settle();
            app.press("parallax_button_1");
            payDoverLawnCare(app);
            shows(app, RalroVelCreatePayment.class);
            app.pressItem("value", "Card");
            app.settle();
            app.type("currency", "19.99");
            app.press("btn_next");
            shows(app, RalroVelCreateCreditCard.class);
            fill(app, "John Smith", "4111111111111111", "12/30", "123");
            app.press("btn_next");
            shows(app, RalroVelSubmitPayment.class);
            app.pressText("Confirm");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("The card could not be used."), 20000));
            // The card number reached the token service: the first element of the stored token's
            // array is the number typed.
            assertEquals("4111111111111111", app.server.bank().ralroVel.cardTokens.values().iterator().next()[0]);
            // The newest payment is still the edited 45.00 one, so the card attempt booked
            // nothing.
            assertEquals(new BigDecimal("45.00"), last(app).amount);
        }
    }

    @Test
    public void aGuestPaysByCheckImage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The flag is set before launching, so the app starts with it.
            app.setFlag("is_misnap_enabled", false);
            app.launchToSpringboard();
            app.pressItem("springboard", "Pay a Merchant");
            payDoverLawnCare(app);

            shows(app, RalroVelCreateUserInfo.class);
            app.type("layout_wrapper", "Mia");
            app.type("layout_wrapper@2", "Park");
            app.type("layout_wrapper@3", "mia.park@example.com");
            app.type("address_street", "9 Oak St");
            app.type("address_city", "Dover");
            app.type("address_state", "DE");
            app.type("address_zip", "19901");
            app.type("layout_wrapper@4", "3025550188");
            app.press("btn_next");
            shows(app, RalroVelCreatePayment.class);
            app.pressItem("value", "Check image");
            app.settle();
            app.type("currency", "30.00");
            app.press("btn_next");

            shows(app, RalroVelCreateRdc.class);
            app.press("clickable_view");
            shows(app, CameraPreview.class);
            app.press("btn_capture");
            // Accept is pressed only once it is enabled after the capture.
            assertTrue(app.waitFor(() -> app.view("btn_accept").isEnabled(), 10000));
            app.press("btn_accept");
            shows(app, RalroVelCreateRdc.class);
            app.press("btn_next");

            shows(app, RalroVelSubmitPayment.class);
            app.pressText("Confirm");
            // After confirming, a guest is offered a Cancel choice, which is awaited before the
            // booked payment is read.
            assertTrue("ralrovel_check_payment " + app.texts(), app.waitFor(() -> app.texts().contains("Cancel"), 20000));
            assertEquals(new BigDecimal("30.00"), last(app).amount);
            assertEquals("Mia Park", last(app).payer);
            // A guest payment has no uid, and the payer is the first and last names joined by a
            // space.
            assertNull(last(app).uid);
            app.pressText("Cancel"); // no registration: the confirm screen closes
            assertTrue(app.waitFor(() -> !(app.current instanceof RalroVelSubmitPayment), 10000));
        }
    }
}

