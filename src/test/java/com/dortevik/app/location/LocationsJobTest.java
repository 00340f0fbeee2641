package com.dortevik.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The springboard's Locations (branch and ATM locator) and Contact Us, before login, against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class LocationsJobTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launchToSpringboard();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theListShowsTheSeededLocationsNearTheUserNearestFirst() {
        // The user allows the location, and the device is in Dover, a few hundred metres from Main Street.
        app.placeDevice(39.1600, -75.5200);

        app.pressItem("springboard", "Locations");
        assertTrue(app.waitFor(() -> app.current instanceof LocationsActivity, 10000));
        // Google's map does not draw here; the List item of the nav bar opens the list of the same locations.
        app.press("action_list");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Dover Mall ATM"), 20000));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("Main Street Branch") >= 0
                && texts.indexOf("Main Street Branch") < texts.indexOf("Dover Mall ATM"));
        assertTrue(texts.contains("120 Main Street"));

        // A location's detail, once the map (the stand-in's) is ready: its phone and lobby hours.
        app.pressItem("list_container", "Main Street Branch");
        assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("302-555-0140"), 10000));
        assertTrue(app.texts().contains("Lobby Hours"));
    }

    @Test
    public void contactUsOffersToCallTheBank() {
        app.pressItem("springboard", "Contact Us");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the contact dialog shows", dialog != null && dialog.isShowing());
        assertTrue(app.texts().toString(), app.texts().contains("Cancel") && app.texts().contains("Call us 1-800-555-0142"));
        // Its first choice dials the bank's phone, as the bank's content gives it.
        dialog.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:1-800-555-0142", started.getDataString());
    }
}
