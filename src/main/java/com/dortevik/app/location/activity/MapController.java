package com.dortevik.app.location.activity;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.model.location.LocationItem;

/**
 * Draws the locations on the Google map as markers and moves the camera. A marker tap goes to the
 * {@link MarkerListener} (and selects the location on a {@link LocationActionListener}).
 */
public class MapController implements GoogleMap.OnMarkerClickListener {

    /** Metres per degree of latitude. */
    private static final double METRES_PER_DEGREE = 111320d;
    /** Camera animation time, in milliseconds. */
    private static final int ANIMATION_MS = 600;

    /** Told when the user taps a location's marker. */
    public interface MarkerListener {
        void onMarkerSelected(LocationItem location);
    }

    /** Gives the bounds the map zooms to when the list or map item is chosen. */
    public interface BoundsSource {
        LatLngBounds getBounds();
    }

    public final GoogleMap map;
    /** The marker of each shown location. */
    public final Map<LocationItem, Marker> markers = new HashMap<>();
    /** Bounds stored by the search-area button or a marker selection; null when none. */
    public LatLngBounds bounds;
    public BoundsSource boundsSource;
    public MarkerListener markerListener;
    public LocationActionListener actionListener;

    public MapController(GoogleMap map, BoundsSource boundsSource, MarkerListener markerListener,
                         LocationActionListener actionListener) {
        this.map = map;
        this.boundsSource = boundsSource;
        this.markerListener = markerListener;
        this.actionListener = actionListener;
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);
    }

    /** Replaces the markers with those of the given locations. */
    public void showLocations(List<LocationItem> locations) {
        map.clear();
        markers.clear();
        if (locations == null) {
            return;
        }
        for (LocationItem item : locations) {
            if (item == null || item.hidden || markers.containsKey(item)) {
                continue;
            }
            float hue = item.favorite ? BitmapDescriptorFactory.HUE_YELLOW
                    : item.type == LocationItem.LocationType.ATM ? BitmapDescriptorFactory.HUE_AZURE
                    : BitmapDescriptorFactory.HUE_RED;
            MarkerOptions options = new MarkerOptions()
                    .position(item.getLatLng())
                    .title(item.name)
                    .icon(BitmapDescriptorFactory.defaultMarker(hue));
            if (item.address != null && item.address.street != null) {
                options.snippet(item.address.street);
            }
            Marker marker = map.addMarker(options);
            marker.setTag(item);
            markers.put(item, marker);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object tag = marker.getTag();
        if (!(tag instanceof LocationItem)) {
            return false;
        }
        LocationItem item = (LocationItem) tag;
        if (actionListener != null) {
            actionListener.onLocationSelected(item);
        }
        if (markerListener != null) {
            markerListener.onMarkerSelected(item);
        }
        marker.showInfoWindow();
        return true;
    }

    /** Moves the camera to show the circle of the given radius (metres) around the point. */
    public void animateTo(LatLng center, int radiusMetres) {
        if (center == null) {
            return;
        }
        LatLngBounds target = boundsFor(Collections.singletonList(center), radiusMetres);
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(target, 0), ANIMATION_MS, null);
        } catch (IllegalStateException notLaidOut) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12f));
        }
    }

    /** Moves the camera to the bounds; does nothing for null. */
    public void zoomToBounds(LatLngBounds target) {
        if (target == null) {
            return;
        }
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(target, 0), ANIMATION_MS, null);
        } catch (IllegalStateException notLaidOut) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target.getCenter(), 12f));
        }
    }

    /** The straight-line distance between the points, in metres. */
    public static float distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * The smallest bounds holding all points, widened by paddingMetres on every side.
     *
     * @throws IllegalArgumentException for an empty list
     */
    public static LatLngBounds boundsFor(List<LatLng> points, int paddingMetres) {
        if (points == null || points.isEmpty()) {
            throw new IllegalArgumentException("At least one location must be provided");
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng p : points) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        double dLat = paddingMetres / METRES_PER_DEGREE;
        double midLat = Math.toRadians((south + north) / 2);
        double dLng = paddingMetres / (METRES_PER_DEGREE * Math.max(Math.cos(midLat), 0.01));
        return new LatLngBounds(new LatLng(Math.max(south - dLat, -90), west - dLng),
                new LatLng(Math.min(north + dLat, 90), east + dLng));
    }

    /** The positions of the locations, skipping hidden ones. */
    public static List<LatLng> positionsOf(List<LocationItem> locations) {
        List<LatLng> points = new ArrayList<>();
        if (locations != null) {
            for (LocationItem item : locations) {
                if (item != null && !item.hidden) {
                    points.add(item.getLatLng());
                }
            }
        }
        return points;
    }
}
