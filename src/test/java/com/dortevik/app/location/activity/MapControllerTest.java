/*
 * Checks the static map helpers of MapController without a map view. positionsOf turns
 * LocationItems into LatLng points, boundsFor builds a LatLngBounds around those points widened by
 * a padding, and distanceBetween gives metres between two points. The second test chains them in
 * the order the map needs: positions first, then bounds from those positions, then distances from
 * a point to the bounds' edge to measure the padding.
 */
package com.dortevik.app.location.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import api.model.location.LocationItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The locator map: distances between points and the bounds the map fits its locations to. */
@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    /**
     * Builds a LocationItem at the given coordinates; hidden marks one that positionsOf must leave
     * out.
     */
    private static LocationItem at(double lat, double lng, boolean hidden) {
        LocationItem item = new LocationItem();
        item.lat = lat;
        item.lng = lng;
        item.hidden = hidden;
        return item;
    }

    @Test
    public void distancesAreInMetres() {
        // One degree of latitude is about 111 km.
        float metres = MapController.distanceBetween(new LatLng(40, -75), new LatLng(41, -75));
        // A tolerance of 500 accepts any result from 110.5 to 111.5 km.
        assertEquals(111_000, metres, 500);
        assertEquals(0, MapController.distanceBetween(new LatLng(40, -75), new LatLng(40, -75)), 0.001);
    }

    @Test
    public void boundsHoldEveryShownLocationWithPadding() {
        // The hidden item at (50, 10) is dropped, so the three items give two points.
        List<LatLng> points = MapController.positionsOf(Arrays.asList(at(40.0, -75.2, false), at(40.2, -75.0, false), at(50, 10, true)));
        assertEquals(2, points.size());
        LatLngBounds bounds = MapController.boundsFor(points, 1000);
        assertTrue(bounds.contains(new LatLng(40.0, -75.2)) && bounds.contains(new LatLng(40.2, -75.0)));
        // 1 km of padding on each side.
        assertEquals(1000, MapController.distanceBetween(new LatLng(40.2, -75.0), new LatLng(bounds.northeast.latitude, -75.0)), 20);
        // Like the check above but eastward: latitude is held at 40.2, so only the change in
        // longitude counts, and the distance must come to 1000 within 20 metres.
        assertEquals(1000, MapController.distanceBetween(new LatLng(40.2, -75.0), new LatLng(40.2, bounds.northeast.longitude)), 20);
        // A null list gives an empty result rather than an exception.
        assertTrue(MapController.positionsOf(null).isEmpty());
        try {
            // With no points there is nothing to fit, so boundsFor must throw
            // IllegalArgumentException; reaching fail means it returned instead.
            MapController.boundsFor(Collections.<LatLng>emptyList(), 0);
            fail("no bounds without a location");
        } catch (IllegalArgumentException expected) {
        }
    }
}
