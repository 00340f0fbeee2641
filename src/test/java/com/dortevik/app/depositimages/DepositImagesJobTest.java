/*
 * Opens a mobile deposit's check images from its transaction, then a paid check's image from a
 * dashboard row's menu. It waits on the image pager's loaded images rather than on screen text.
 * The tall screen qualifier gives the dashboard room to lay out the rows that the test presses.
 */
package com.dortevik.app.depositimages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.ui.images.adapter.ImagePagerAdapter;

/** The images of deposited checks: a deposit's checks and their viewer, and a paid check's image from the row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1200dp")
public class DepositImagesJobTest {

    @Test
    public void aDepositsChecksAndAPaidCheckShowFrontAndBack() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.settle();

            app.pressItem("transactions", "Mobile Deposit"); // its details
            app.press("btn_deposit_images");
            // $250.00 is the seed deposit's check amount, which names its row in the image list.
            assertTrue(app.waitFor(() -> app.current instanceof DepositImagesActivity && app.texts().contains("$250.00"), 10000));
            app.pressItem("deposit_images_recycler_view", "$250.00");
            assertTrue(app.waitFor(() -> app.current instanceof DepositImagesViewerActivity, 10000));
            // The pager's adapter holds the loaded images for each id; the test polls them instead
            // of the screen.
            ImagePagerAdapter pages = (ImagePagerAdapter) ((DepositImagesViewerActivity) app.current).viewPager.getAdapter();
            // Each id maps to a two-slot array, and slot 1 filled means the second image has
            // loaded; the counter then reads 2 of 2.
            assertTrue(app.waitFor(() -> pages.images.get("RDC900")[1] != null, 10000));
            assertTrue(app.texts().contains("2 of 2"));
            app.press("deposit_images_viewer_back_button");
            // After this press the adapter no longer shows the front.
            assertFalse(pages.showFront);

            // Each finish leaves one screen; the first wait's result is not asserted, and only the
            // arrival at the dashboard is.
            app.current.finish();
            app.waitFor(() -> app.current instanceof DepositImagesActivity, 5000);
            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 5000));
            app.press("btn_item_menu@4"); // Check 1042
            app.pressText("Review check image");
            assertTrue(app.waitFor(() -> app.current instanceof DepositImagesViewerActivity, 10000));
            ImagePagerAdapter check = (ImagePagerAdapter) ((DepositImagesViewerActivity) app.current).viewPager.getAdapter();
            // The paid check's id is read from the adapter's first item, and slot 0 holds its
            // first image.
            assertTrue(app.waitFor(() -> check.images.get(check.items.get(0).id)[0] != null, 10000));
        }
    }
}
