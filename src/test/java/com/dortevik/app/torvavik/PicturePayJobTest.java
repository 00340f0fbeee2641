/*
 * Shared Picture Pay steps plus one payee test. The static helpers log in and reach the payee
 * list, wait for a screen class, or wait for a text on the auxiliary menu screen, and
 * PicturePaymentJobTest reuses them. The test adds a payee through the create and confirm screens,
 * renames it from the review screen, and deletes it. After each change it checks the server's
 * payee object, then opens the bank's eBill page.
 */
package com.dortevik.app.torvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.torvavik.activity.TorvaVikConfirmPayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.PicturePayServices;

/**
 * Picture bill pay (Picture Pay): payees added, changed and deleted; the bank's eBill page. Payments: PicturePaymentJobTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class PicturePayJobTest {

    /**
     * The returned driver is not closed here, so each caller must close it, as the tests do with
     * try-with-resources.
     */
    static AppDriver open() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToDashboard();
        app.openMenuItem("Picture Pay");
        listed(app, "Kent County Waste *3345");
        return app;
    }

    static void shows(AppDriver app, Class<?> screen) {
        // On failure the message shows the current screen and its texts, and settle afterwards
        // lets the screen finish loading before the next press.
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> screen.isInstance(app.current), 10000));
        app.settle();
    }

    static void listed(AppDriver app, String text) {
        // The test requires both the auxiliary screen and the text, so a matching text left on an
        // earlier screen does not count.
        assertTrue(app.current + " " + app.texts(),
                app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains(text), 20000));
        app.settle();
    }

    @Test
    public void aPayeeIsAddedChangedAndDeleted() throws Exception {
        try (AppDriver app = open()) {
            app.press("parallax_button_2");
            shows(app, TorvaVikCreatePayeeActivity.class);
            app.press("button_done");
            // Done on an empty form keeps the create screen open and shows the required-field
            // error.
            assertTrue(app.texts().contains("This field is required."));
            app.type("layout_wrapper", "Dover Water");
            app.type("layout_wrapper@2", "Water");
            app.type("layout_wrapper@3", "DW5521");
            app.pressItem("value", "Everyday Checking *3456");
            app.type("address_street", "12 Water Lane");
            app.type("address_city", "Dover");
            app.type("address_state", "DE");
            app.type("address_zip", "19901");
            app.press("button_done");
            shows(app, TorvaVikConfirmPayeeActivity.class);
            app.press("action_more");
            listed(app, "Dover Water was added to your payees.");
            // The new payee is expected at index 2 of the server's list, and the edit and delete
            // below are checked on this same object.
            PicturePayServices.Payee water = app.server.bank().picturePayees.get(2);
            assertEquals("DW5521", water.accountNumber);
            assertEquals("12 Water Lane", water.address.get("street").getAsString());

            app.press("history_menu@3");
            app.pressText("Details");
            shows(app, TorvaVikReviewPayeeActivity.class);
            app.press("action_more");
            app.press("template_action@2");
            shows(app, TorvaVikCreatePayeeActivity.class);
            app.type("layout_wrapper", "Tap Water");
            app.press("button_done");
            shows(app, TorvaVikConfirmPayeeActivity.class);
            app.press("action_more");
            listed(app, "Dover Water was saved.");
            // The rename is read on the object saved before the edit, so the server must update
            // the stored payee in place.
            assertEquals("Tap Water", water.nickname);

            app.press("history_menu@3");
            app.pressText("Delete payee");
            app.pressText("Confirm");
            listed(app, "Dover Water was deleted.");
            assertFalse(app.server.bank().picturePayees.contains(water));
            assertFalse(app.texts().contains("Tap Water"));

            app.press("action_bar_button_one");
            // The check passes when any described line is the web view showing ebill.html on a
            // localhost server, whatever the port.
            assertTrue(app.describe().toString(), app.waitFor(() -> app.describe().stream()
                    .anyMatch(line -> line.trim().matches("\\[web\\] https://localhost:\\d+/web/ebill.html")), 20000));
        }
    }
}
