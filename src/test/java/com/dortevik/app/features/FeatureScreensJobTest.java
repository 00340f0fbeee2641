/*
 * Logs in and walks through bank-described screens from the menu and the auxiliary menu, waiting
 * for the exact text each one shows. Before login it uses Robolectric's package manager shadow to
 * register an activity that accepts ACTION_VIEW for application/pdf, so the app has somewhere to
 * send a document. The last step saves the direct deposit PDF. It then checks the view intent the
 * app started and reads the file behind its content URI to confirm the type, the read grant and
 * the contents.
 */
package com.dortevik.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Screens the bank describes: new accounts, the profile, check withdrawal and status (messages), and a form (a document). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class FeatureScreensJobTest {

    @Test
    public void theBanksMessagesShowAndItsDocumentIsSavedAndOpened() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The device has an app that opens PDF files.
            ShadowPackageManager apps = shadowOf(AppDriver.context().getPackageManager());
            ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
            // The activity is registered first, so an intent filter can then be attached to that
            // component.
            apps.addActivityIfNotPresent(viewer);
            IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
            pdf.addCategory(Intent.CATEGORY_DEFAULT);
            // The default category and the PDF MIME type are what an implicit ACTION_VIEW intent
            // with that type needs to resolve to this activity.
            pdf.addDataType("application/pdf");
            apps.addIntentFilterForActivity(viewer, pdf);
            app.logInToDashboard();

            app.openMenuItem("btn_new_account");
            shows(app, "You can open these accounts online: Money Market Savings, 12 Month Certificate of Deposit.");
            // From here on each screen is opened from the auxiliary menu list by its item's label
            // or id.
            app.pressItem("auxiliary_menu_fragment", "btn_profile");
            shows(app, "John Smith, john.smith@example.com, customer number 100200300");
            app.pressItem("auxiliary_menu_fragment", "btn_checkwithdrawal");
            shows(app, "A check withdrawal can be drawn on Everyday Checking *3456 ($2,446.25 available), "
                    + "High Yield Savings *4321 ($10,250.00 available).");
            app.pressItem("auxiliary_menu_fragment", "btn_checkstatus");
            // Only the start of the line is matched, because the paid date that follows it is not
            // fixed.
            assertTrue(app.waitFor(() -> app.texts().stream().anyMatch(t -> t.startsWith("Check 1042 for $120.00 was paid on ")), 10000));

            // The direct deposit form comes as a PDF: saved to the downloads once the user agrees, then opened.
            app.pressItem("auxiliary_menu_fragment", "Direct Deposit Form");
            // The app asks before saving; pressing OK both saves the file and starts the view
            // intent checked below.
            assertTrue(app.waitFor(() -> app.texts().contains("Save this document to your downloads?"), 10000));
            app.pressText("OK");
            Intent view = app.startedWith(Intent.ACTION_VIEW);
            assertEquals("application/pdf", view.getType());
            // the viewer gets the app's own content address, with leave to read it
            assertEquals("content", view.getData().getScheme());
            assertTrue(view.getFlags() + "", (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // ISO-8859-1 maps each byte to one character, so the binary parts of the PDF decode
            // without error; AppDriver.fileOf maps the content URI back to the saved file.
            String document = new String(Files.readAllBytes(AppDriver.fileOf(view.getData()).toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(document.startsWith("%PDF"));
            assertTrue(document.contains("Routing number 031100157") && document.contains("Account number 1000123456"));
        }
    }

    /**
     * Waits up to 10 seconds for a text line equal to the whole message, not one that merely
     * contains it, and uses the message as the failure text.
     */
    private static void shows(AppDriver app, String message) {
        assertTrue(message, app.waitFor(() -> app.texts().contains(message), 10000));
    }
}
