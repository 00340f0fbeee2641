/*
 * Drives the Buzz Points screens through AppDriver and checks both the screen texts and the
 * loyalty record the test server keeps for jsmith. Enrolment is tested by clearing that record
 * first. The rewards test places the device in Dover so that only nearby merchants are offered.
 * Detail dialogs are found by fragment tag, and their content is read from the HTML last loaded
 * into their web view.
 */
package com.dortevik.app.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.telvilia.detail.DetailDialogFragment;
import bank.User;

/**
 * Buzz Points from the menu: a user outside the programme signs up; a member's points activity, the rewards bought with
 * points and their details, and a reward near the user bought with the points the server holds; the programme's info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class BuzzPointsJobTest {

    @Test
    public void aUserOutsideTheProgrammeSignsUp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Clearing the loyalty record puts jsmith outside the programme; the sign-up form must
            // then show the surname and e-mail the bank holds.
            app.server.bank().user("jsmith").loyalty = null; // not enrolled
            app.logInToDashboard();
            app.openMenuItem("Buzz Points Info");
            assertTrue("the sign-up form shows what the bank knows", app.waitFor(() -> app.texts().contains("Smith"), 20000));
            assertTrue(app.texts().contains("john.smith@example.com"));

            // Three digits are rejected in the form with the SSN error, and the record must stay
            // null, so the check happens before any request.
            app.type("ssn_edit_text", "123");
            app.type("mobile_number_edit_text", "3025550123");
            app.press("terms_checkbox");
            app.press("submit_button");
            assertEquals("Please enter the last 4 digits of your SSN.", String.valueOf(((EditText) app.view("ssn_edit_text")).getError()));
            app.settle();
            assertNull("nothing was sent", app.server.bank().user("jsmith").loyalty);

            // With four digits the sign-up goes through, and the server stores the phone number.
            app.type("ssn_edit_text", "6789");
            app.press("submit_button");
            assertTrue(app.current + " " + app.texts(),
                    app.waitFor(() -> app.texts().contains("You are signed up for Buzz Points. We will e-mail you at john.smith@example.com"), 20000));
            User.Loyalty member = app.server.bank().user("jsmith").loyalty;
            assertEquals("3025550123", member.phone);
            assertFalse("the programme's e-mail is still to be confirmed", member.verified);
        }
    }

    @Test
    public void theActivityAndARewardBoughtWithThePoints() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.placeDevice(39.1600, -75.5200); // Dover
            app.logInToDashboard();
            app.openMenuItem("Buzz Points Activity");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Dover Books"), 20000));
            List<String> texts = app.texts();
            assertEquals("1,250", texts.get(texts.indexOf("Point balance") + 1));
            assertTrue("the points spent are listed too", app.describe().toString().contains("-1000  #points_value"));

            // My rewards: the redeemed one, with its order.
            app.openMenuItem("My Rewards");
            assertTrue(app.waitFor(() -> app.texts().contains("Movie night for two"), 20000));
            app.pressItem("list_buzz_points_rewards@2", "Movie night for two");
            // Polls until the detail dialog's page contains "redeemed on", then dismisses the
            // dialog so the list can be reached again.
            assertTrue(app.waitFor(() -> detailPage(app, "buzz_points_reward_detail_dialog").contains("redeemed on"), 20000));
            detail(app, "buzz_points_reward_detail_dialog").dismiss();

            // All rewards near the user; one is bought with the points.
            app.press("all_rewards");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Free latte"), 20000));
            assertFalse("a merchant far away is not offered", app.texts().contains("Brunch for two"));
            app.pressItem("list_buzz_points_rewards", "Free latte");
            assertTrue(app.waitFor(() -> app.texts().contains("Purchase for 300 points"), 20000));
            assertTrue(detailPage(app, "buzz_points_reward_detail_dialog").contains("Any size, any day at Corner Coffee."));
            app.pressText("Purchase for 300 points");
            app.pressText("Confirm");
            // 1,250 points less the 300 for the latte leaves 950, which must show both on the
            // server and on screen. The new redemption is the second entry, at index 1, after the
            // one already redeemed.
            assertTrue(app.waitFor(() -> app.server.bank().user("jsmith").loyalty.points == 950 && app.texts().contains("950"), 20000));
            assertEquals("purchased", app.server.bank().user("jsmith").loyalty.redemptions.get(1).status);

            // Back from the all-rewards view must return to My Rewards, which now lists Free
            // latte.
            app.current.onBackPressed();
            assertTrue("My Rewards lists it as purchased", app.waitFor(() -> app.texts().contains("Free latte"), 20000));
        }
    }

    @Test
    public void theInfoLinksToTheProgrammesHelp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Buzz Points Info");
            assertTrue(app.waitFor(() -> app.texts().contains("Terms and Conditions"), 20000));
            app.press("telvilia_help_button");
            Intent browser = app.startedWith(Intent.ACTION_VIEW);
            assertEquals("https://example.com/buzzpoints/help", browser.getDataString());
        }
    }

    // Looks the dialog up by tag in the current activity's support fragment manager and returns
    // null when no fragment has that tag; the cast throws if the current activity is not a
    // FragmentActivity.
    private static DetailDialogFragment detail(AppDriver app, String tag) {
        return (DetailDialogFragment) ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The page the detail dialog shows, or "" while there is none. */
    private static String detailPage(AppDriver app, String tag) {
        DetailDialogFragment detail = detail(app, tag);
        // Each of the three missing pieces gives "", so waitFor can poll this before the dialog or
        // its page exists without throwing.
        return detail == null || detail.webView == null || shadowOf(detail.webView).getLastLoadData() == null ? ""
                : shadowOf(detail.webView).getLastLoadData().data;
    }
}
