/*
 * Turns on the bank's first campaign before launch, so that start shows MarketingMessagesActivity
 * ahead of the springboard. The first test counts the pager's pages and waits for the first
 * picture, then marks "Don't show again" and closes, checking the bank's counters and the device's
 * closed messages. The second removes one message's feature field and checks that start still
 * shows the campaign, one page short.
 */
package com.dortevik.app.marketingmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.Bank;

/** "What's new": the bank's running campaign shows at start; "don't show again" and Close tell the bank, then the springboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class MarketingMessagesJobTest {

    @Test
    public void theCampaignShowsAtStartAndAClosedOneIsForgotten() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The change is made on the bank's JSON before launch, since the campaign is read at
            // start.
            app.server.bank().campaigns.get(0).getAsJsonObject().addProperty("running", true);
            app.launch();
            assertTrue(app.waitFor(() -> app.current instanceof MarketingMessagesActivity, 20000));
            app.settle();
            // Each of the campaign's two messages gets a page.
            assertEquals(2, app.<ViewPager>view("pager").getAdapter().getCount());
            assertTrue("the page shows its picture", app.waitFor(() ->
                    ((ImageView) app.<ViewPager>view("pager").getChildAt(0)).getDrawable() != null, 20000));
            assertTrue(app.texts().contains("Don't show again"));

            // With hide pressed before Close, the device must end with both 501 and 502 in its
            // closed messages.
            app.press("hide");
            app.press("btn_close");
            assertTrue(app.waitFor(() -> app.current instanceof SpringboardActivity, 20000));
            Bank bank = app.server.bank();
            // The counter reaches the bank after the springboard appears, so it is awaited.
            assertTrue(app.waitFor(() -> bank.campaignCounters.containsKey(501), 10000));
            Bank.Device device = bank.devices.values().iterator().next();
            assertTrue(device.closedMessages.contains(501) && device.closedMessages.contains(502));
            // Index 0 of campaign 501's counter array must have reached 1.
            assertEquals(1, bank.campaignCounters.get(501)[0]);
        }
    }

    @Test
    public void aMessageWithoutAFeatureDoesNotStopTheStart() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.bank().campaigns.get(0).getAsJsonObject().addProperty("running", true);
            // Removes feature from the second message, index 1 of marketingmessages.
            app.server.bank().campaigns.get(0).getAsJsonObject().getAsJsonArray("marketingmessages").get(1).getAsJsonObject().remove("feature");
            app.launch();
            assertTrue(app.waitFor(() -> app.current instanceof MarketingMessagesActivity, 20000));
            app.settle();
            // The message without a feature is left out, leaving one page of the two.
            assertEquals(1, app.<ViewPager>view("pager").getAdapter().getCount());
        }
    }
}
