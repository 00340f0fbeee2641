package com.dortevik.app.location.activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import api.model.location.LocationItem;

/**
 * One filtering pass of the locator, as LocationDataManager hands it to the screen.
 */
public class LocationsResult {

    /** The locations found for the search or around the user, filtered by type. */
    public List<LocationItem> nearby = new ArrayList<>();
    /** The user's favorite locations, filtered by type. */
    public List<LocationItem> favorites = new ArrayList<>();
    /** True when the result answers a search the user typed; the map moves to it. */
    public boolean animate;
    /** True when the map should be fitted to the result. */
    public boolean shouldFit;
    /** True when the bounds stored by the search-area button no longer apply. */
    public boolean clearBounds;
    /** The user's position, when known. */
    public LatLng userLatLng;

    public LocationsResult() {
    }

    public LocationsResult(List<LocationItem> nearby, List<LocationItem> favorites, boolean animate,
                           boolean shouldFit, boolean clearBounds, LatLng userLatLng) {
        this.nearby = nearby;
        this.favorites = favorites;
        this.animate = animate;
        this.shouldFit = shouldFit;
        this.clearBounds = clearBounds;
        this.userLatLng = userLatLng;
    }
}
