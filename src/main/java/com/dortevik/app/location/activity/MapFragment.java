package com.dortevik.app.location.activity;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import api.model.location.LocationItem;

/**
 * The locator's Google map. It starts with the locations of its "locations" argument; the host
 * (a MarkerListener and LocationActionListener, optionally a DataManagerListener) hears marker taps
 * and, after the user drags the map, is asked to show the search-area button.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback, MapController.BoundsSource {

    /** Null until the map is ready. */
    public MapController mapController;
    /** The locations shown, or to be shown once the map is ready. */
    public List<LocationItem> locations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable arg = getArguments() == null ? null : getArguments().getSerializable("locations");
        if (arg instanceof List) {
            locations = new ArrayList<>((List<LocationItem>) arg);
        }
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Object host = getActivity();
        mapController = new MapController(map, this,
                host instanceof MapController.MarkerListener ? (MapController.MarkerListener) host : null,
                host instanceof LocationActionListener ? (LocationActionListener) host : null);
        map.setOnCameraMoveStartedListener(reason -> {
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                    && getActivity() instanceof LocationDataManager.DataManagerListener) {
                ((LocationDataManager.DataManagerListener) getActivity()).showSearchAreaButton();
            }
        });
        mapController.showLocations(locations);
    }

    /** Shows the given locations; the camera does not move. */
    public void showLocations(List<LocationItem> shown) {
        locations = shown == null ? new ArrayList<>() : new ArrayList<>(shown);
        if (mapController != null) {
            mapController.showLocations(locations);
        }
    }

    /**
     * The bounds stored on the controller when they span an area, else the bounds of the
     * locations (padded 250 m for one, 2000 m for several); null when there is nothing to show.
     */
    @Override
    public LatLngBounds getBounds() {
        if (mapController != null) {
            // The host may have replaced the locations directly before asking for the bounds.
            mapController.showLocations(locations);
            LatLngBounds stored = mapController.bounds;
            if (stored != null && !stored.northeast.equals(stored.southwest)) {
                return stored;
            }
        }
        List<com.google.android.gms.maps.model.LatLng> points = MapController.positionsOf(locations);
        if (points.isEmpty()) {
            return null;
        }
        return MapController.boundsFor(points, points.size() == 1 ? 250 : 2000);
    }
}
