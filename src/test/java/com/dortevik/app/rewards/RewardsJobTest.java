package com.dortevik.app.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.telvilia.detail.DetailDialogFragment;
import telvilia.offers.TelviLiaOffersFragment;

/**
 * Rewards from the menu: the reward level of the user's rewards account with its counts and summary, the info on a
 * count and the bank's page on rewards; Buzz Points: the loyalty offers near the user, one saved to the user's
 * offers by the server, unsaved and saved again, and its details, from which it is sent to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class RewardsJobTest {

    @Test
    public void theRewardLevelShowsWithItsCountsAndTheirInfo() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Rewards");
            assertTrue("the rewards screen shows the level of the rewards account",
                    app.waitFor(() -> app.current instanceof RewardsActivity && app.texts().contains("Gold"), 10000));
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.contains("9 of 12"));
            assertTrue(texts.contains("2 of 2"));
            assertEquals("$7.35", texts.get(texts.indexOf("Interest earned last cycle") + 1));
            assertEquals("$142.80", texts.get(texts.indexOf("Total rewards year to date") + 1));

            app.press("debitcard_transactions_layout");
            assertTrue("the info on the debit card count shows",
                    app.waitFor(() -> app.texts().contains("Debit card transactions that post during the cycle count toward your rewards."), 5000));
            app.pressText("OK");

            // The bar's info button opens the bank's page on how rewards work.
            app.press("action_bar_button_one");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof WebViewActivity
                    && (app.server.baseUrl() + "/web/rewardsinfo.html").equals(shadowOf(((WebViewActivity) app.current).webView).getLastLoadedUrl()), 10000));
        }
    }

    @Test
    public void anOfferNearbyIsSavedToTheUsersOffers() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The user allows the location, and the device is in Dover, a few hundred metres from Main Street.
            app.placeDevice(39.1600, -75.5200);

            app.logInToDashboard();
            app.openMenuItem("Buzz Points");
            assertTrue("the offers near the user show",
                    app.waitFor(() -> app.texts().contains("Corner Coffee") && app.texts().contains("Dover Books"), 20000));
            assertFalse("an offer far away does not", app.texts().contains("Liberty Bell Diner"));
            assertEquals("none is saved yet", 1, Collections.frequency(app.texts(), "Corner Coffee"));

            app.press("saved_state_image"); // Corner Coffee's, the nearest
            app.settle();
            assertTrue(app.server.bank().user("jsmith").loyalty.savedOffers.contains("OF100"));
            assertEquals("it is listed under My Offers as well", 2, Collections.frequency(app.texts(), "Corner Coffee"));
            assertEquals(1, Collections.frequency(app.texts(), "Dover Books"));
            TelviLiaOffersFragment offers = (TelviLiaOffersFragment) ((androidx.fragment.app.FragmentActivity) app.current)
                    .getSupportFragmentManager().findFragmentByTag(TelviLiaOffersFragment.TAG);
            assertTrue("the row shows it saved", offers.pagerAdapter.allOffers.get(0).saved);

            // Its icon under My Offers unsaves it, and saves it again.
            app.press("saved_state_image");
            assertTrue(app.waitFor(() -> app.server.bank().user("jsmith").loyalty.savedOffers.isEmpty()
                    && Collections.frequency(app.texts(), "Corner Coffee") == 1, 20000));
            app.press("saved_state_image");
            assertTrue(app.waitFor(() -> Collections.frequency(app.texts(), "Corner Coffee") == 2, 20000));

            // Its details, from My Offers: sent to the user, it leaves the saved offers.
            app.pressItem("list_buzz_points_my_offers", "Corner Coffee");
            assertTrue(app.waitFor(() -> app.texts().contains("Send to me"), 20000));
            DetailDialogFragment detail = (DetailDialogFragment) ((androidx.fragment.app.FragmentActivity) app.current)
                    .getSupportFragmentManager().findFragmentByTag("buzz_points_offers_detail_dialog");
            assertTrue(shadowOf(detail.webView).getLastLoadData().data.contains("Earn 50 Buzz Points on any latte"));
            app.pressText("Send to me");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("The offer was sent to you."), 20000));
            assertTrue(app.server.bank().user("jsmith").loyalty.savedOffers.isEmpty());
            assertEquals(1, Collections.frequency(app.texts(), "Corner Coffee"));
        }
    }
}
