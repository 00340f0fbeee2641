/*
 * Exercises a transaction row's overflow menu against the in-process bank: the details view, a
 * camera attach, review and deletion in AttachedImageActivity, then a second attach through the
 * gallery chooser. The picture handed back as the device's is a stored check image, so the
 * server's Txn.image can be compared byte for byte. The assertions read the bank's Txn object
 * directly after each step, without fetching it again, so they depend on the server writing to
 * that same object.
 */
package com.dortevik.app.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import com.dortevik.app.accountdetails.activity.AttachedImageActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bank.Txn;

/** A transaction row's menu: its details, and an image attached to it: attach (camera or gallery), review and remove. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1200dp")
public class TransactionImageJobTest {

    @Test
    public void anImageIsAttachedReviewedAndRemoved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.settle();

            // Index 1 in the account's transactions is the row pressed at position 2, Grocery
            // Mart.
            Txn grocery = app.server.bank().accounts.get("1000123456").transactions.get(1);
            byte[] photo = app.server.bank().checkImages.get("CI1042")[0];

            app.press("btn_item_menu@2"); // Grocery Mart
            app.pressText("Show details");
            assertTrue(app.texts().contains("Posted"));
            // This must be set before the camera or gallery flow starts, because that flow's
            // result supplies these bytes.
            app.picture = photo; // what the device's camera and gallery hand back
            app.press("btn_item_menu@2");
            app.pressText("Attach image");
            app.pressText("Take a photo");
            // the camera app writes the picture where the app asked and answers OK
            Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            assertTrue(app.waitFor(() -> app.texts().contains("The image was attached to Grocery Mart."), 20000));
            assertArrayEquals(photo, grocery.image);

            assertTrue(app.waitFor(() -> app.texts().contains("Grocery Mart"), 20000));
            app.press("btn_item_menu@2");
            app.pressText("Review attached image");
            assertTrue(app.waitFor(() -> app.current instanceof AttachedImageActivity, 20000));
            app.settle();
            app.press("delete_image_btn");

            // The failure message carries the current activity and the visible texts, so a timeout
            // shows where the app stopped.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("The image was removed."), 20000));
            assertNull(grocery.image);

            // again, from the gallery, once the list has reloaded the row: until then its menu still offers the review
            assertTrue(app.waitFor(() -> {
                // Each poll opens the row's menu. If the attach option is missing, it closes the
                // menu with back, so the next poll starts from the list again.
                app.press("btn_item_menu@2");
                if (app.texts().contains("Attach image")) {
                    return true;
                }
                app.back(); // closes the menu
                return false;
            }, 20000));
            app.pressText("Attach image");
            app.pressText("Choose from gallery");
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The gallery is reached through a chooser, so the pick action sits on the chooser's
            // EXTRA_INTENT, not on the chooser itself.
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            assertTrue(app.waitFor(() -> grocery.image != null, 20000));
        }
    }
}
