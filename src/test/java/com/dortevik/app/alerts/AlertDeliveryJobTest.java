/*
 * Walks the alerts home's delivery options for jsmith. Email, text and push each open their
 * configure screen, change a value and return. After each change the test checks both the bank's
 * contacts record and whether the option shows as selected on the home. The Contacts object is
 * fetched once and read again after each step, so those assertions rely on the server updating
 * that same object. open and backHome bracket every visit by waiting for the expected activity
 * class and settling. shown finds an option view by channel, and home finds the AlertsFragment
 * whose config holds the reloaded email. Finally, notifications are blocked, so turning push on
 * requests POST_NOTIFICATIONS and leaves the switch off.
 */
package com.dortevik.app.alerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.dortevik.app.alerts.activity.ConfigureEmailActivity;
import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.app.alerts.activity.ConfigureSmsActivity;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import alerts.config.AlertsFragment;
import app.alerts.settings.NotificationChannel2;
import app.core.ui.alerts.view.DeliveryOptionView;
import bank.AlertServices;

/**
 * Alert delivery from the alerts home: two email addresses (an empty primary refused), a mobile number turned on and
 * removed, push turned off and on again and, with the device's notifications blocked, the permission asked for; the
 * home shows each change as it loads the contacts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AlertDeliveryJobTest {

    @Test
    public void emailTextAndPushDeliveryAreSavedAndShown() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Alerts");
            assertTrue(app.waitFor(() -> app.texts().contains("Delivery methods"), 10000));
            app.settle();
            AlertServices.Contacts contacts = AlertServices.contacts(app.server.bank(), app.server.bank().user("jsmith"));
            // Email and push start on and text starts off, which gives each later change a visible
            // flip on the home.
            assertTrue(shown(app, NotificationChannel2.EMAIL) && shown(app, NotificationChannel2.PUSH));
            assertFalse(shown(app, NotificationChannel2.SMS));

            open(app, "Email", ConfigureEmailActivity.class);
            // An empty primary address must be refused with an error on the input layout, without
            // leaving the screen.
            app.type("configure_delivery_options_input_label", "");
            app.press("save_button");
            assertEquals("Please enter a valid email address.", String.valueOf(((TextInputLayout) app.view("configure_delivery_options_input_label")).getError()));
            app.type("configure_delivery_options_input_label", "john@work.example");
            app.type("configure_delivery_options_input_label_optional", "js@home.example");
            app.press("save_button");
            backHome(app);
            // The primary and optional fields land in emails[0] and emails[1] respectively.
            assertArrayEquals(new String[] {"john@work.example", "js@home.example"}, contacts.emails);
            // The home reloads its contacts asynchronously, so the test polls the fragment's
            // config until the new primary appears.
            assertTrue(app.waitFor(() -> "john@work.example".equals(home(app).config.email), 10000));
            open(app, "Email", ConfigureEmailActivity.class);
            assertEquals("john@work.example", ((TextInputLayout) app.view("configure_delivery_options_input_label")).getEditText().getText().toString());
            app.current.finish();
            backHome(app);

            open(app, "Text", ConfigureSmsActivity.class);
            app.type("configure_delivery_options_input_label", "3025550199");
            // The number is typed as bare digits; both the confirmation text and the stored
            // phones[0] use the dashed form 302-555-0199.
            app.press("field_one_toggle");
            assertTrue(app.waitFor(() -> app.texts().contains("302-555-0199 will receive your text alerts."), 10000));
            app.current.onBackPressed();
            backHome(app);
            assertEquals("302-555-0199", contacts.phones[0]);
            assertTrue(app.waitFor(() -> shown(app, NotificationChannel2.SMS), 10000));
            open(app, "Text", ConfigureSmsActivity.class);
            // Pressing the overlay and confirming with Continue removes the number; the bank then
            // holds an empty string in that slot, not null.
            app.press("input_overlay_1");
            app.pressText("Continue");
            assertTrue(app.waitFor(() -> app.texts().contains("302-555-0199 no longer receives your text alerts."), 10000));
            app.current.onBackPressed();
            backHome(app);
            assertEquals("", contacts.phones[0]);
            assertTrue(app.waitFor(() -> !shown(app, NotificationChannel2.SMS), 10000));

            open(app, "Push", ConfigurePushActivity.class);
            // Turning push off needs an OK in a confirmation dialog, while turning it back on
            // below saves without one.
            app.press("pushToggleSwitch");
            app.pressText("OK");
            backHome(app);
            assertFalse(contacts.push);
            assertTrue(app.waitFor(() -> !shown(app, NotificationChannel2.PUSH), 10000));
            // Push being off is also remembered in the default shared preferences under this key,
            // read with a default of false.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app.current).getBoolean("com.dortevik.extra.SET_PUSH_ALERT_OFF", false));
            open(app, "Push", ConfigurePushActivity.class);
            app.press("pushToggleSwitch");
            backHome(app);
            assertTrue(contacts.push);
            assertTrue(app.waitFor(() -> shown(app, NotificationChannel2.PUSH), 10000));

            // With notifications disabled at the system level, turning push on asks for the
            // permission instead of saving, so the switch stays unchecked.
            shadowOf((NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            open(app, "Push", ConfigurePushActivity.class);
            app.press("pushToggleSwitch");
            app.settle();
            assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    shadowOf(app.current).getLastRequestedPermission().requestedPermissions);
            assertFalse(((Switch) app.view("pushToggleSwitch")).isChecked());
        }
    }

    /** From the alerts home: the delivery option's screen. */
    private static void open(AppDriver app, String option, Class<? extends Activity> screen) {
        app.pressItem("alerts_delivery_options", option);
        // Waiting on the class with isInstance lets one helper serve the email, text and push
        // screens.
        assertTrue(app.waitFor(() -> screen.isInstance(app.current), 10000));
        app.settle();
    }

    private static void backHome(AppDriver app) {
        // AuxiliaryBaseActivity hosts the alerts home. The wait also covers a configure screen
        // that closes itself after a save.
        assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));
        app.settle();
    }

    private static AlertsFragment home(AppDriver app) {
        // The current activity is cast to FragmentActivity, and its fragments are searched. If no
        // AlertsFragment is present the test fails rather than returning null.
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertsFragment) {
                return (AlertsFragment) f;
            }
        }
        throw new AssertionError("no alerts home");
    }

    /** Whether the alerts home shows the delivery option as on. */
    private static boolean shown(AppDriver app, NotificationChannel2 channel) {
        ViewGroup options = app.view("alerts_delivery_options");
        // Only DeliveryOptionView children are compared, and selection on the matching one means
        // the channel is on.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof DeliveryOptionView
                    && ((DeliveryOptionView) options.getChildAt(i)).getDeliveryType() == channel) {
                return options.getChildAt(i).isSelected();
            }
        }
        // A missing option fails the test instead of reading as off, which would let the negative
        // checks pass wrongly.
        throw new AssertionError("no option " + channel);
    }
}
