package com.dortevik.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.location.activity.MapFragment;
import com.dortevik.app.location.fragment.LocationListFragment;
import com.dortevik.firstunited.R;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceGeocoder;
import com.dortevik.test.PlayServicesShadow;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import api.model.location.LocationItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The locator's search: by ZIP code, city or branch name and by the area of the map (its distance), each shown in the
 * list (Google's map does not draw here); a logged-in user's favourites, one added, and a location's dial, e-mail,
 * share and directions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceGeocoder.class})
public class LocatorSearchJobTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void searchesByZipCityNameAndTheMapsArea() throws Exception {
        app = new AppDriver();
        DeviceGeocoder.knowsTownsOf(app.server.bank());
        app.placeDevice(39.1600, -75.5200); // Dover
        app.launchToSpringboard();
        app.pressItem("springboard", "Locations");
        assertTrue(app.waitFor(() -> app.current instanceof LocationsActivity, 10000));
        app.press("action_list");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> shown().contains("Duck Creek Branch"), 20000));

        search("19934");
        assertTrue(app.texts().toString(), app.waitFor(() -> shown().equals(List.of("Camden Branch")), 20000));
        search("Smyrna");
        assertTrue(app.waitFor(() -> shown().equals(List.of("Duck Creek Branch")), 20000));
        search("main street");
        assertTrue(app.waitFor(() -> shown().equals(List.of("Main Street Branch")), 20000));
        search("Atlantis");
        assertTrue("the app says when nothing is found",
                app.waitFor(() -> app.texts().contains("There were no search results"), 20000));
        app.pressText("OK");

        // The user drags the map to Camden, and the map (which takes no gestures here) tells the screen so; then searches there.
        LocationsActivity locator = (LocationsActivity) app.current;
        ((MapFragment) locator.getSupportFragmentManager().findFragmentByTag("map")).mapController.map
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.1134, -75.5416), 13));
        locator.showSearchAreaButton();
        app.press("search_area_button");
        app.press("action_list");
        assertTrue(app.waitFor(() -> shown().equals(List.of("Camden Branch")), 20000));
        assertFalse("the button goes once pressed", app.texts().contains("Search this area"));
    }

    @Test
    public void aLoggedInUsersFavouritesAndALocationsDialEmailShareAndDirections() throws Exception {
        app = new AppDriver();
        app.placeDevice(39.1600, -75.5200);
        app.logInToDashboard();
        app.openMenuItem("Locations");
        assertTrue(app.waitFor(() -> app.current instanceof LocationsActivity, 10000));
        app.press("action_favorites");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> shown().equals(List.of("Camden Branch")), 20000));

        app.pressItem("list_container", "Camden Branch");
        assertTrue(app.waitFor(() -> app.texts().contains("302-555-0177"), 10000));
        assertTrue("a logged-in user may keep it as a favourite", app.view("favorite_btn").isShown());
        assertEquals("Remove from favorites", String.valueOf(app.view("favorite_btn").getContentDescription()));

        // Main Street's detail: its phone dials, its e-mail offers the mail apps, share and directions leave the app.
        app.press("action_list");
        app.pressItem("list_container", "Main Street Branch");
        assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("mainstreet@firstunited.example"), 10000));
        assertEquals("Add to favorites", String.valueOf(app.view("favorite_btn").getContentDescription()));
        app.pressItem("nested_list", "302-555-0140");
        assertEquals("tel:(302) 555-0140", app.startedWith(Intent.ACTION_DIAL).getDataString());
        app.pressItem("nested_list@2", "mainstreet@firstunited.example");
        Intent mail = app.startedWith(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mainstreet@firstunited.example", mail.getAction() + " " + mail.getData().getSchemeSpecificPart());
        app.press("share_btn");
        Intent share = app.startedWith(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Main Street Branch\n120 Main Street\nDover, DE 19901\nhttp://maps.google.com/maps?q=39.1582,-75.5244"));
        app.press("driving_directions_btn");
        assertEquals("http://maps.google.com/maps?saddr=39.16,-75.52&daddr=39.1582,-75.5244",
                app.startedWith(Intent.ACTION_VIEW).getDataString());

        // Main Street made a favourite: the bank keeps it, and the Favorites list shows it beside Camden.
        app.press("favorite_btn");
        app.press("action_favorites");
        assertTrue(app.texts().toString(), app.waitFor(() -> shown().size() == 2 && shown().contains("Main Street Branch"), 20000));
    }

    /** Types the text into the toolbar's search field and presses the keyboard's search key. */
    private void search(String text) {
        if (!((LocationsActivity) app.current).searchView.isShown()) {
            app.press("action_search");
        }
        app.type("search_src_text", text);
        app.search();
    }

    /** The names of the locations the list shows. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        LocationListFragment list = (LocationListFragment)
                ((LocationsActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.list_container);
        for (Object item : list.adapter.items) {
            names.add(((LocationItem) item).name);
        }
        return names;
    }
}
