/*
 * Tests the business payments hub's recipients and batches tabs. Adding or editing a recipient or
 * a batch opens the bank's page in a WebView; WebPostShadow records the fields the screen posted
 * to it, and AppDriver's typeOnPage and pressOnPage do what the page itself would. The page helper
 * checks that the right page loaded and returns the posted fields, so an edit can be shown to
 * carry the existing recipient's id and name. Each item is saved, seen back in the list, then
 * deleted from its row menu, and the bank's lists are counted afterwards.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static com.dortevik.app.fenberia.BusinessScreens.listed;
import static com.dortevik.app.fenberia.BusinessScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The business payments hub (menu's Business Payments): recipients, batches and history; the payment type picker; a
 * recipient added and changed on the bank's page (AppDriver does what the page's script does) and deleted; a batch added on its page and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, WebPostShadow.class}, qualifiers = "h1400dp")
public class BusinessPaymentsHubJobTest {

    /** The page the screen opened: its address ends with the page, and it was posted the fields. */
    private static Map<String, String> page(AppDriver app, String name) {
        // Waiting for the screen first ensures the WebView exists before it is read.
        shows(app, FenbeRiaCreatePayee.class);
        WebView page = app.view("webview");
        // Only the end of the address is checked: the named page under retail_plus.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("retail_plus/" + name));
        // The posted fields are copied into a new map that belongs to the caller.
        return new HashMap<>(WebPostShadow.posted(page));
    }

    @Test
    public void recipientsAndBatchesAreAddedChangedAndDeleted() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            assertTrue(app.texts().contains("Weekly Payroll"));
            app.press("parallax_button_1");
            // The picker must list all three payment types; it is closed without a choice.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().containsAll(Arrays.asList("Single payment", "Batch payment", "Tax payment")), 5000));
            app.pressText("Cancel");

            // The second parallax button opens the add menu, and Recipient leads to the create
            // page.
            app.press("parallax_button_2");
            app.pressText("Recipient");
            page(app, "create_payee.html");
            app.typeOnPage("payee_name", "Bay Cleaning Co");
            app.typeOnPage("payee_accountnumber", "5566001122");
            app.typeOnPage("payee_bank_ABA_RT", "031100209");
            app.typeOnPage("is_ach", "true");
            app.pressOnPage("Save");
            listed(app, "Bay Cleaning Co");

            // Pressing an existing recipient opens the same page for editing, posted with that
            // recipient's id and name.
            app.pressItem("viewpager", "Keystone Logistics");
            Map<String, String> form = page(app, "create_payee.html");
            assertEquals("RP2", form.get("payee_id"));
            assertEquals("Keystone Logistics", form.get("payee_name"));
            app.typeOnPage("payee_email", "pay@keystone.example");
            app.pressOnPage("Save");
            // The list must show the new email once the save returns to it.
            listed(app, "pay@keystone.example");

            // The fourth row's menu belongs to the recipient added above.
            app.press("history_menu@3");
            app.pressText("Delete payee");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> !app.texts().contains("Bay Cleaning Co"), 20000));
            // One recipient was added and one deleted, so the bank is back to two.
            assertEquals(2, business(app).payees.size());

            app.pressItem("sliding_tabs", "Batches");
            // The Batches tab is ready once its seeded batch shows its status.
            assertTrue(app.waitFor(() -> app.texts().contains("Awaiting Approval"), 5000));
            app.press("parallax_button_2");
            app.pressText("Batch");
            page(app, "create_batch.html");
            app.typeOnPage("name", "Contractors");
            app.typeOnPage("payment_type", "Credit");
            app.typeOnPage("entry_name", "Dee Moss");
            app.typeOnPage("entry_accountnumber", "8800112233");
            app.typeOnPage("entry_bank_ABA_RT", "031100209");
            app.typeOnPage("entry_amount", "600.00");
            app.pressOnPage("Save");
            listed(app, "Contractors");
            app.press("history_menu@4");
            // The batch row's menu uses the same "Delete payee" label.
            app.pressText("Delete payee");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> !app.texts().contains("Contractors"), 20000));
            // The batch added here was deleted, so one batch remains.
            assertEquals(1, business(app).batches.size());
        }
    }
}
