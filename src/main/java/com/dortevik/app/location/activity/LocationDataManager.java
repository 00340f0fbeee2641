package com.dortevik.app.location.activity;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Filter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import api.model.location.LocationItem;
import app.locator.search.LocationSearchFilter;
import app.locator.search.SearchQuery;
import app.location.CurrentLocationTask;

/**
 * Headless, retained fragment that keeps the locator's data across re-creation: the search
 * filter with the loaded locations, the user's last location and the last result. It runs the
 * text search of the toolbar's SearchView and the type (ATM/branch) filter, and reports each
 * filtering pass to the host activity, a {@link DataManagerListener}.
 */
public class LocationDataManager extends Fragment implements SearchView.OnQueryTextListener, Filter.FilterListener {

    /** The callbacks of the host activity. */
    public interface DataManagerListener {
        void onLocationsLoaded(LocationsResult result);

        /** Shows both location types again, without starting a load. */
        void resetLocationType();

        void onUserLocationError();

        void onError(String message);

        void onUserLocationUpdated(Location location);

        void showLocationProgress();

        void dismissDetails();

        void showSearchAreaButton();

        void hideSearchAreaButton();
    }

    public final LocationSearchFilter filter = new LocationSearchFilter();
    /** The user's location; null until the first lookup succeeded. */
    public Location lastLocation;
    /** True when the app's locations changed and the filter has not been reloaded with them. */
    public boolean pendingReload;
    /** True while a search of the visible map area runs; its result keeps the camera where it is. */
    public boolean searchingArea;
    /** True while a search the user typed runs; its result moves the map. */
    public boolean textSearch;
    /** The result of the last filtering pass. */
    public LocationsResult result = new LocationsResult();

    public LocationDataManager() {
        filter.query = new SearchQuery(null, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /** The host, or null while detached. */
    public DataManagerListener listener() {
        return getActivity() instanceof DataManagerListener ? (DataManagerListener) getActivity() : null;
    }

    /**
     * Filters the loaded locations again. A non-null text replaces the search text; the type limits
     * the result to ATMs or branches (null: both). With animate the map moves to the result.
     */
    public void loadType(String text, LocationItem.LocationType type, boolean animate) {
        SearchQuery.SearchQueryBuilder builder = filter.query == null
                ? new SearchQuery.SearchQueryBuilder() : filter.query.toBuilder();
        if (text != null) {
            builder.setText(text);
        }
        filter.query = builder.setLocationType(type).setListener(this).build();
        textSearch |= animate;
        if (!filter.allLocations.isEmpty() || (filter.query.text != null && filter.query.freshText)) {
            filter.refilter();
        }
    }

    /** The search text; null when none was entered. */
    public String getSearchQuery() {
        return filter.query == null ? null : filter.query.text;
    }

    public LocationsResult getResult() {
        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        DataManagerListener listener = listener();
        if (listener != null) {
            listener.dismissDetails();
            listener.hideSearchAreaButton();
            listener.showLocationProgress();
            listener.resetLocationType();
        }
        if (lastLocation != null) {
            filter.userLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        filter.query = new SearchQuery(query == null ? null : query.trim(), null, this);
        textSearch = true;
        filter.refilter();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text shows the loaded locations without the text filter.
        if ((newText == null || newText.isEmpty()) && getSearchQuery() != null && !getSearchQuery().isEmpty()) {
            filter.query = new SearchQuery(null, filter.query.locationType, this);
            filter.refilter();
        }
        return false;
    }

    @Override
    public void onFilterComplete(int count) {
        LatLng user = lastLocation == null ? null
                : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        boolean typed = textSearch;
        result = new LocationsResult(new ArrayList<>(filter.defaultVisibleLocations),
                new ArrayList<>(filter.extraVisibleLocations), typed, !searchingArea, typed, user);
        textSearch = false;
        searchingArea = false;
        DataManagerListener listener = listener();
        if (listener == null) {
            pendingReload = true;
            return;
        }
        listener.onLocationsLoaded(result);
        if (filter.errorMessage != null && typed) {
            listener.onError(filter.errorMessage);
        }
    }

    /**
     * Looks up the user's location; the argument of execute is the timeout in milliseconds. The
     * host hears onUserLocationUpdated, or onUserLocationError when no location was found.
     */
    public class LocationRequestTask extends AsyncTask<Integer, Void, Location> {

        private final Context context = getActivity() == null ? null : getActivity().getApplicationContext();

        @Override
        protected Location doInBackground(Integer... timeout) {
            long timeoutMs = timeout != null && timeout.length > 0 && timeout[0] != null ? timeout[0] : 10000;
            return CurrentLocationTask.fetchLocation(context, timeoutMs);
        }

        @Override
        protected void onPostExecute(Location location) {
            DataManagerListener listener = listener();
            if (location == null) {
                if (listener != null) {
                    // Ends the progress shown for the lookup, then tells the user.
                    listener.onLocationsLoaded(result);
                    listener.onUserLocationError();
                }
                return;
            }
            lastLocation = location;
            filter.userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (listener != null) {
                listener.onUserLocationUpdated(location);
            }
        }
    }
}
