/*
 * Coordinates a location finder screen made of a map, a bottom-sheet location list, a detail
 * sheet, a tab bar and a bottom nav bar. A LocationDataManager fragment, added under the tag
 * "data_manager", loads locations and reports back through onLocationsLoaded, which pushes
 * favorites followed by nearby items into both the map and the list. Searches and store-detail or
 * favorite calls go through callManager, and their results return via onCallStartedExtras. Most
 * fragments are looked up again on each use rather than cached. onCreate must set
 * searchAreaButton, bottomSheet and dataManager before onCreateOptionsMenu, onResume or any
 * callback uses them.
 */
package com.dortevik.app.location.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.dortevik.App;
import com.dortevik.app.location.fragment.LocationDetailFragment;
import com.dortevik.app.location.fragment.LocationListFragment;
import com.dortevik.app.location.fragment.LocationNavBarFragment;
import com.dortevik.app.location.fragment.LocationTopBarFragment;
import com.dortevik.firstunited.R;

import app.requests.NearbyLocationsRequest;

import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import api.model.location.LocationItem;
import app.model.media.impl.GuestAccount;
import app.ui.util.UiHelper;
import app.requests.SearchAreaRequest;
import app.requests.StoreDetailRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import com.dortevik.app.location.activity.LocationActionListener;
import com.dortevik.app.location.activity.LocationDataManager;
import com.dortevik.app.location.activity.LocationsResult;
import com.dortevik.app.location.activity.MapController;
import app.locator.search.LocationSearchFilter;
import com.dortevik.app.location.activity.MapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for the nav bar, the tabs, the data manager, map markers, location actions
 * and the detail sheet, so all of their events meet here.
 */
public class LocationsActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener,
                   LocationDataManager.DataManagerListener,
                   MapController.MarkerListener, LocationActionListener,
                   LocationDetailFragment.SheetStateListener {

    /**
     * Runs when the list sheet is fully expanded: the list and nav bar stay reachable by
     * accessibility services, while the map and top bar subtrees are hidden. The list, map and
     * top-bar fragments must all be attached, because only their views are null-checked.
     */
    public static void applyListAccessibility(LocationsActivity act) {
        LocationListFragment listFragment =
            (LocationListFragment) act.getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (listFragment.getView() != null) {
            listFragment.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        MapFragment mapFragment = (MapFragment) act.getSupportFragmentManager().findFragmentByTag("map");
        if (mapFragment.getView() != null) {
            mapFragment.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if (act.navBarFragment.getView() != null) {
            act.navBarFragment.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        LocationTopBarFragment topBar =
            (LocationTopBarFragment) act.getSupportFragmentManager().findFragmentById(R.id.tob_bar);
        if (topBar.getView() != null) {
            topBar.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Static counterpart of applyListAccessibility, used by the list sheet callback for every
     * state other than expanded.
     */
    public static void restoreAccessibility(LocationsActivity act) {
        act.restoreAllAccessibility();
    }

    /**
     * Behavior of the list_container sheet; it starts hidden on first creation and is opened to
     * collapsed by the list and favorites nav items.
     */
    public BottomSheetBehavior bottomSheet;
    /**
     * Created and added on first creation, then found again by its tag after a recreate, so it
     * survives along with its fragment.
     */
    public LocationDataManager dataManager;
    public LocationNavBarFragment navBarFragment;
    public MaterialButton        searchAreaButton;
    /**
     * Last location shown in details; onSaveInstanceState writes it under "selected_store" and
     * onRestoreInstanceState rebinds it.
     */
    public LocationItem          selectedLocation;
    /**
     * Assigned only in onCreateOptionsMenu; onSaveInstanceState reads its query.
     */
    public SearchView            searchView;

    /**
     * Reloads the filter with the app's locations, keeping the favorites as extra locations
     */
    public void reloadLocations() {
        // The app-wide list is the source; items flagged favorite are also handed to the filter as
        // extra locations.
        List<LocationItem> merchants = App.sharedInstance.appConfig.notices.value;
        List<LocationItem> favorites = new ArrayList<>();
        for (LocationItem l : merchants) {
            if (l.favorite) {
                favorites.add(l);
            }
        }

        LocationSearchFilter f = dataManager.filter;
        // extraLocations is replaced outright, while favorites are appended to allLocations before
        // setLocations receives the full list.
        f.extraLocations.clear();
        f.extraLocations.addAll(favorites);
        f.allLocations.addAll(favorites);

        dataManager.filter.setLocations(merchants, true);
        dataManager.pendingReload = false;

        // Re-bind the selected location if it is still in the location list, else hide the details
        LocationDetailFragment df =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        // After a reload the detail sheet may be holding a stale object, so it is matched again by
        // id against the fresh list. A match rebinds the detail view, and no match hides the
        // sheet. The detail fragment must be attached, as it is cast without a null check.
        if (df.selectedMerchant != null) {
            df.getActivity();
            AccountId selectedId = df.selectedMerchant.id;
            LocationItem l = null;
            for (LocationItem candidate : App.sharedInstance.appConfig.notices.value) {
                if (candidate.id.equals(selectedId)) {
                    l = candidate;
                    break;
                }
            }
            if (l != null) {
                df.bindMerchant(df.getView(), l);
                return;
            }
            df.hideSheet();
            return;
        }
    }

    /**
     * If the {@link LocationDetailFragment} is visible, hides it.
     *
     * @return True if the {@link LocationDetailFragment} was shown and was hidden
     */
    public final boolean dismissDetailIfShown() {
        // Used by back handling, tab changes, nav items and the search menu item. Any state other
        // than hidden counts as shown, so a collapsed detail sheet is also closed.
        boolean wasHidden = false;

        LocationDetailFragment detailFragment =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        if (detailFragment != null && detailFragment.bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            detailFragment.hideSheet();
            wasHidden = true;
        }

        return wasHidden;
    }

    /**
     * If the LocationListFragment is visible, hides it.
     *
     * @return True if the list was shown and is now hidden
     */
    public final boolean collapseListSheet() {
        // The fragment lookup only confirms the list exists; the state check and change go through
        // the bottomSheet field. onBackPressed relies on the true result to know the back press
        // was consumed.
        boolean wasCollapsed = false;

        LocationListFragment listFragment =
            (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (listFragment != null && bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            wasCollapsed = true;
        }

        return wasCollapsed;
    }

    ////////////
    // CALLBACK METHODS
    ////////////

    /**
     * Shows the details of the given location and moves the map to its marker
     */
    @Override
    public void onLocationSelected(LocationItem location) {
        // Kept so the selection survives a configuration change.
        this.selectedLocation = location;
        collapseListSheet();

        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        MapController controller = mapFragment.mapController;
        Marker marker = controller.markers.get(location);
        // The camera is animated unless the marker exists, its info window is open and the camera
        // already sits on it. For example, tapping the already-centered marker with its window
        // open skips the animation, while a location with no marker on the map animates nothing
        // because the null check below skips it.
        boolean animateMarker =
            marker == null
            || !marker.isInfoWindowShown()
            || !controller.map.getCameraPosition().target.equals(marker.getPosition());

        if (animateMarker) {
            MapController mc = mapFragment.mapController;
            Marker m = mc.markers.get(location);
            if (m != null) {
                mc.animateTo(m.getPosition(), 800);
            }
        }

        // The detail sheet is set to collapsed rather than expanded, and the details are bound
        // before that.
        LocationDetailFragment detailFragment =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        detailFragment.bindMerchant(detailFragment.getView(), location);
        detailFragment.collapseSheet();
    }

    /**
     * Called when a tab of the {@link LocationTopBarFragment} is selected to
     * display atms or branches
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are expected to carry Integer tags. Tag 0 loads ATMs, tag 1 loads branches, and any
        // other tag clears the type filter and refilters, but only while a search query is set.
        if (!(tab.getTag() instanceof Integer)) {
            return;
        }

        // The detail sheet is closed before the null check, so it closes even when no data manager
        // is set.
        dismissDetailIfShown();

        if (dataManager == null) {
            return;
        }

        switch ((int) tab.getTag()) {
            case 0: {
                dataManager.loadType(null, LocationItem.LocationType.ATM, false);
                break;
            }
            case 1: {
                dataManager.loadType(null, LocationItem.LocationType.BRANCH, false);
                break;
            }
            default: {
                LocationSearchFilter filter = dataManager.filter;
                if (filter.query == null) {
                    return;
                }

                filter.clearLocationType();
                filter.refilter();
                break;

            }
        }
    }

    /**
     * Resets the selected locations type (branch or ATM only) and shows both types
     */
    @Override
    public void resetLocationType() {
        // Selects the tab at index 2 while the activity's tab listener is detached, so select()
        // does not call onTabSelected and start another load. The listener is attached again
        // afterwards. If the tab bar has fewer than three tabs, no tab is selected.
        LocationTopBarFragment fragment =
            (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);

        LocationItem.LocationType type = LocationItem.LocationType.BOTH;
        TabLayout tabs = fragment.tabLayout;
        TabLayout.OnTabSelectedListener listener = (TabLayout.OnTabSelectedListener) fragment.getActivity();
        tabs.removeOnTabSelectedListener(listener);
        TabLayout.Tab defaultTab = fragment.tabLayout.getTabAt(2);
        if (defaultTab != null) {
            defaultTab.select();
        }
        TabLayout tabLayout = fragment.tabLayout;
        TabLayout.OnTabSelectedListener activityListener = (TabLayout.OnTabSelectedListener) fragment.getActivity();
        if (activityListener != null) {
            tabLayout.addOnTabSelectedListener(activityListener);
        }

        MapFragment map = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        // Clearing the stored bounds makes the next load free to fit the map, and the search-area
        // button is hidden because no custom area remains.
        map.mapController.bounds = null;

        searchAreaButton.setVisibility(View.GONE);
    }

    @Override
    public void onUserLocationError() {
        String text =
            ResourceResolver.instance.getTextValue(R.string.alias_locations_user_location_error_txt);
        showError(text, false);
    }

    ////////////
    // OVERRIDDEN METHODS
    ////////////

    @Override
    public void onBackPressed() {
        // Back closes the detail sheet first, then the list sheet, and only then leaves the
        // screen. Closing the list also moves the nav bar back to the map item, so the two stay in
        // step.
        if (dismissDetailIfShown()) {
            return;
        }

        if (collapseListSheet()) {
            navBarFragment.navBar.setSelectedItemId(R.id.action_map);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById or fragment lookup by id, because those views and
        // fragments come from this layout.
        setContentView(R.layout.activity_locations);

        String title =
            ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlelocations_txt);
        UiHelper.setupSimpleActionBar(this, title);

        // SEARCH AREA BUTTON
        searchAreaButton = findViewById(R.id.search_area_button);
        UiHelper.styleButton(
            searchAreaButton,
            ResourceResolver.instance.getTextValue(R.string.alias_locations_search_area_btn_txt),
            ResourceResolver.instance.getColor2(
                R.string.alias_locations_search_area_btn_background_colortxt),
            ResourceResolver.instance.getColor2(R.string.alias_locations_search_area_btn_text_colortxt));
        searchAreaButton.setVisibility(View.GONE);

        // MAP AND MAP CONTROLLER
        MapFragment map;
        // The map fragment is created only on first creation, starting with an empty location
        // list. After a recreate, the fragment manager has already restored the one tagged "map",
        // and adding another would stack two maps.
        if (savedInstanceState == null) {
            List<LocationItem> locations = new ArrayList<>();
            map = new MapFragment();
            Bundle bundle = new Bundle();
            ArrayList<LocationItem> copy = new ArrayList<>(locations);
            bundle.putSerializable("locations", copy);
            map.setArguments(bundle);

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.map_container, map, "map")
                .commit();
        } else {
            map = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        }
        final MapFragment fmap = map;
        // Searches the area currently on screen. The visible region is stored as the controller's
        // bounds, and the camera target is the search center. The 25-mile fallback applies only
        // when the visible region reports no bounds.
        searchAreaButton.setOnClickListener(view -> {
            MapController controller = fmap.mapController;
            controller.bounds = controller.map.getProjection().getVisibleRegion().latLngBounds;
            LatLng loc = fmap.mapController.map.getCameraPosition().target;
            LatLngBounds bounds = fmap.mapController.bounds;
            float mi;
            if (bounds == null) {
                mi = 25F;
            } else {
                // Worked example: a 20,000 m diagonal gives 2 + 10,000 × 0.000621371 ≈ 8.2 miles.
                // A 400,000 m diagonal gives about 126 miles, which the cap cuts to 100.
                float diag = MapController.distanceBetween(bounds.northeast, bounds.southwest);

                // Half the diagonal in miles, plus two, capped at 100
                mi = Math.min(2F + diag / 2 * 0.000621371f, 100f);
            }

            searchAt(loc, mi, false);
            searchAreaButton.setVisibility(View.GONE);
        });

        // NAV BAR FRAGMENT
        navBarFragment = (LocationNavBarFragment)
            getSupportFragmentManager().findFragmentById(R.id.navbar_fragment);

        // BOTTOMSHEET BEHAVIOR FOR LOCATION LIST
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.list_container));
        // With skipCollapsed set, dragging the hideable sheet down from expanded goes straight to
        // hidden; code can still set STATE_COLLAPSED explicitly, as the nav items do.
        bottomSheet.setHideable(true);
        bottomSheet.setSkipCollapsed(true);

        // Expanded applies the list accessibility layout, and every other state restores it. On
        // hidden, the nav bar returns to the map item; the guard avoids re-selecting it when it is
        // already the map item. The list adapter is also detached and reset 200 ms later on the
        // main thread.
        BottomSheetBehavior.BottomSheetCallback bsCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    LocationsActivity.applyListAccessibility(LocationsActivity.this);
                } else {
                    LocationsActivity.restoreAccessibility(LocationsActivity.this);
                }

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Switch back to the map item
                    if (navBarFragment.navBar.getSelectedItemId() != R.id.action_map) {
                        navBarFragment.navBar.setSelectedItemId(R.id.action_map);
                    }
                    LocationListFragment listFragment =
                        (LocationListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.list_container);
                    // Clear the adapter and reset it after a short delay
                    listFragment.locationList.setAdapter(null);
                    Handler handler = new Handler();
                    handler.postDelayed(listFragment::resetAdapter, 200);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };

        // Passing null to the older setter clears callbacks already registered on the behavior, so
        // bsCallback ends up as the only one.
        bottomSheet.setBottomSheetCallback(null);
        bottomSheet.addBottomSheetCallback(bsCallback);

        // The peek height is in pixels. The value -1 equals BottomSheetBehavior.PEEK_HEIGHT_AUTO,
        // which lets the behavior choose the height in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomSheet.setPeekHeight(450);
        } else {
            bottomSheet.setPeekHeight(-1);
        }

        //LOCATION DATA MANAGER
        if (savedInstanceState == null) {
            dataManager = new LocationDataManager();
            getSupportFragmentManager()
                .beginTransaction()
                .add(dataManager, "data_manager")
                .commit();
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            dataManager = (LocationDataManager) getSupportFragmentManager().findFragmentByTag("data_manager");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView becomes non-null only here, and onSaveInstanceState depends on it.
        getMenuInflater().inflate(R.menu.menu_locations_toolbar, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView actionView = (SearchView) searchItem.getActionView();
        searchView = actionView;

        final String search =
            ResourceResolver.instance.getTextValue(R.string.alias_locations_search_hint);
        Integer textColor =
            ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt);
        Integer hintColor = ResourceResolver.instance.getColor2(R.string.alias_locations_search_hint_color);
        UiHelper.addAccessibleLabel(actionView, search, textColor, hintColor, R.id.search_src_text);

        actionView.setQueryHint(search);
        // Sets the color for the X button inside the search view
        ImageView search_close_btn = actionView.findViewById(R.id.search_close_btn);
        search_close_btn.setColorFilter(textColor);

        // When the action bar has a custom view, its title is shifted right by each menu icon's
        // width in turn. For example, with 16 px of left padding and two 24 px icons it ends at 64
        // px. Each menu item must have an icon, since getIcon() is not null-checked.
        ViewGroup titleView =
            (ViewGroup) getSupportActionBar().getCustomView();
        if (titleView != null) {
            // Offset the title by the width of each menu icon
            int iconWidth;
            View title = titleView.findViewById(R.id.title);
            int padding;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                padding = title.getPaddingLeft();
                iconWidth = item.getIcon().getIntrinsicWidth();
                title.setPadding(padding + iconWidth,
                                 title.getPaddingTop(),
                                 title.getPaddingRight(),
                                 title.getPaddingBottom());
            }
        }

        // Restores the query kept by the data manager without submitting it, then lets the data
        // manager handle all further query text events.
        if (dataManager.getSearchQuery() != null
            && !dataManager.getSearchQuery().isEmpty()) {
            searchView.setQuery(dataManager.getSearchQuery(), false);
        }
        searchView.setOnQueryTextListener(dataManager);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate and before onResume, so dataManager and the fragments
        // already exist here. The stored selection is rebound to the detail sheet, and the
        // manager's last fix is copied to the detail sheet.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("selected_store") != null) {
            this.selectedLocation =
                (LocationItem) savedInstanceState.getSerializable("selected_store");
        }
        LocationDetailFragment detailFragment =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        if (selectedLocation != null) {
            detailFragment.bindMerchant(detailFragment.getView(), selectedLocation);
        }
        Location lastLocation = dataManager.lastLocation;
        if (lastLocation != null) {
            detailFragment.lastLocation = lastLocation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final LocationTopBarFragment tobBarFragment =
            (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);

        // Maps the selected tab tag to a type filter: 0 gives ATM, 1 gives BRANCH, and any other
        // tag (or no tab) leaves it null. The load then runs on every resume.
        LocationItem.LocationType type = null;

        TabLayout.Tab tab = tobBarFragment.tabLayout.getTabAt(
            tobBarFragment.tabLayout.getSelectedTabPosition());
        Object tag = tab == null ? null : tab.getTag();
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            if (index == 0) {
                type = LocationItem.LocationType.ATM;
            } else if (index == 1) {
                type = LocationItem.LocationType.BRANCH;
            }
        }

        dataManager.loadType(null, type, false);

        // When the tab feature flag is off, the whole top bar is hidden, though the load above has
        // already used its selected tab.
        if (!ResourceResolver.instance.getBoolean2(R.string.alias_is_locations_tab_enabled)) {
            tobBarFragment.getView().setVisibility(View.GONE);
        }

        // If the filter has no locations yet but the app has them, reload them into the filter
        List<LocationItem> appLocations = App.sharedInstance.appConfig.notices.value;
        // Three outcomes are possible. With an empty filter, app locations available and a known
        // fix, the app's locations are reloaded into the filter. With no fix, a progress is shown
        // and a location request starts, using the location_timeout_millis resource as its
        // timeout. In any other case nothing further happens here.
        if (new ArrayList<>(dataManager.filter.allLocations).isEmpty()
            && !appLocations.isEmpty()
            && dataManager.lastLocation != null) {
            reloadLocations();
        } else if (dataManager.lastLocation == null) {
            showProgress(104);
            dataManager.new LocationRequestTask().execute(
                Integer.valueOf(dataManager.getResources().getInteger(R.integer.location_timeout_millis)));
        }
    }

    /** Sends a location search around the given point */
    public final void searchAt(LatLng latLng, double distanceMiles, boolean isNumeric) {
        // The user's own position is sent along when known, and null otherwise.
        LatLng myLatLng = null;
        if (dataManager.lastLocation != null) {
            myLatLng =
                new LatLng(dataManager.lastLocation.getLatitude(),
                           dataManager.lastLocation.getLongitude());
        }

        // With isNumeric, a nearby request goes out and distanceMiles is not used. Otherwise the
        // data manager is flagged as searching an area, and the radius is sent with the area
        // request.
        if (isNumeric) {
            callManager.executeCall(false, new NearbyLocationsRequest(latLng, myLatLng), false);
        } else {
            dataManager.searchingArea = true;
            callManager.executeCall(false,
                             new SearchAreaRequest(latLng, myLatLng, distanceMiles),
                             false);
        }
    }

    ////////////
    // CALLBACK METHODS
    ////////////

    @Override
    public void onLocationsLoaded(LocationsResult locationsResult) {
        // Progress is dismissed first, so it also closes on results that the map or list below may
        // not take.
        dismissProgressDialogs();

        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");

        // While the favorites tab is selected, only favorites reach the map and list; otherwise
        // they get favorites followed by nearby items.
        boolean favoritesSelected
            = navBarFragment.navBar.getSelectedItemId() == R.id.action_favorites;

        List<LocationItem> nearby = locationsResult.nearby;
        List<LocationItem> favorites = locationsResult.favorites;
        List<LocationItem> all = new ArrayList<>();
        all.addAll(favorites);
        all.addAll(nearby);

        if (mapFragment != null) {
            // Show locations
            mapFragment.showLocations(favoritesSelected ? favorites : all);

            // Zoom map bounds
            if (locationsResult.animate || locationsResult.shouldFit) {
                // Bounds are fitted to the nearby points, passing 250 for a single point and 2000
                // for several. With no nearby points, the user's position is used with 10000. With
                // neither, the map is not zoomed.
                LatLngBounds bounds = null;
                if (!nearby.isEmpty()) {
                    int multiple = nearby.size() == 1 ? 250 : 2000;
                    if (nearby.isEmpty()) {
                        throw new IllegalArgumentException("At least one location must be provided");
                    }
                    List<LatLng> points = new ArrayList<>();
                    for (LocationItem item : nearby) {
                        points.add(item.getLatLng());
                    }
                    bounds = MapController.boundsFor(points, multiple);
                } else {
                    LatLng loc = locationsResult.userLatLng;
                    if (loc != null) {
                        bounds = MapController.boundsFor(Collections.singletonList(loc), 10000);
                    }
                }

                if (bounds != null) {
                    // With clearBounds, the controller's stored bounds are replaced by one built
                    // around (0, 0) before zooming.
                    if (locationsResult.clearBounds) {
                        mapFragment.mapController.bounds =
                            MapController.boundsFor(Collections.singletonList(new LatLng(0, 0)), 0);
                    }
                    mapFragment.mapController.zoomToBounds(bounds);
                }
            }
        }

        LocationListFragment listFragment = (LocationListFragment)
            getSupportFragmentManager().findFragmentById(R.id.list_container);

        if (listFragment != null) {
            listFragment.updateLocations(favoritesSelected ? favorites : all);
        }
    }

    @Override
    public void onSheetStateChanged(int state) {
        // Listener for the detail sheet. When it expands, the list, map, nav bar and top bar are
        // all hidden from accessibility services. When it collapses, only the nav bar is hidden
        // and the rest become reachable. When it is hidden, everything is restored.
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            LocationListFragment listFragment =
                (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
            if (listFragment.getView() != null) {
                listFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
            if (mapFragment.getView() != null) {
                mapFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (navBarFragment.getView() != null) {
                navBarFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            LocationTopBarFragment topBar =
                (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
            if (topBar.getView() != null) {
                topBar.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (navBarFragment.getView() != null) {
                navBarFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            LocationListFragment listFragment =
                (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
            if (listFragment.getView() != null) {
                listFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
            if (mapFragment.getView() != null) {
                mapFragment.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            LocationTopBarFragment topBar =
                (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
            if (topBar.getView() != null) {
                topBar.getView().setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else if (state == BottomSheetBehavior.STATE_HIDDEN) {
            restoreAllAccessibility();
        }
    }

    /**
     * Marks the list, map, nav bar and top bar important for accessibility. Both the list sheet
     * callback and the detail sheet use it to undo a sheet's narrowing. The list, map and top-bar
     * fragments must be attached.
     */
    public final void restoreAllAccessibility() {
        LocationListFragment listFragment =
            (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (listFragment.getView() != null) {
            listFragment.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        if (mapFragment.getView() != null) {
            mapFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (navBarFragment.getView() != null) {
            navBarFragment.getView().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        LocationTopBarFragment topBar =
            (LocationTopBarFragment) getSupportFragmentManager().findFragmentById(R.id.tob_bar);
        if (topBar.getView() != null) {
            topBar.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    public void onError(String message) {
        showError(message, false);
    }

    /**
     * Requests the details of the given location, unless the user is a guest.
     *
     * @param location The {@link LocationItem} that was selected
     */
    @Override
    public void onMarkerSelected(LocationItem location) {
        // Guests get no store details and no progress.
        if (AppState.appData.session instanceof GuestAccount) {
            return;
        }

        showProgress(102);
        MapController mapController =
            ((MapFragment) getSupportFragmentManager().findFragmentByTag("map")).mapController;

        // The visible region is recorded before the request so the map can return to the same area
        // afterwards, and the search-area button is hidden to match.
        mapController.bounds = mapController.map.getProjection().getVisibleRegion().latLngBounds;

        searchAreaButton.setVisibility(View.GONE);

        callManager.executeCall(false, new StoreDetailRequest(location), false);
    }

    /**
     * Adds the location to the user's favorites or removes it; on success the search is repeated
     * (as after the store details), so the lists show the change.
     */
    @Override
    public void onFavoriteClicked(LocationItem location) {
        // The action string follows the item's current flag, so the same tap toggles it: a
        // favorite is unfavorited, and any other item is favorited.
        callManager.executeCall(false, new StoreDetailRequest(location,
                location.favorite ? "unfavoritelocation" : "favoritelocation"), false);
    }

    @Override
    public void onUserLocationUpdated(Location location) {
        // First set the last location on all the fragments so they have it
        LocationListFragment listFragment =
            (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
        // The list and detail sheets receive the fix first so distances are current before any
        // results arrive.
        listFragment.location = location;

        LocationDetailFragment detailFragment =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        detailFragment.lastLocation = location;

        // First move the map and then trigger the search
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        if (mapFragment != null && mapFragment.mapController != null) {
            mapFragment.mapController.animateTo(new LatLng(location.getLatitude(),
                                                           location.getLongitude()),
                                                10000);
        }

        // The search centers on dataManager.lastLocation, not on the parameter, so the manager
        // must already hold a fix or this throws. The radius is 25 miles.
        searchAt(
            new LatLng(
                dataManager.lastLocation.getLatitude(),
                dataManager.lastLocation.getLongitude()),
            25,
            false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unselected, which the guest branch relies on
        // together with re-selecting the map item.
        switch (item.getItemId()) {
            case R.id.action_favorites: {
                if (AppState.appData.session instanceof GuestAccount) {
                    showMessage(ResourceResolver.instance.getTextValue(
                        R.string.alias_locations_login_favorites_prompt_txt));
                    navBarFragment.selectItem(R.id.action_map);
                    return false;
                }
                dismissDetailIfShown();
                LocationListFragment l =
                    (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);

                // The list sheet is opened to collapsed only from hidden, so an expanded sheet
                // stays expanded.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                List<LocationItem> favorites = dataManager.getResult().favorites;
                l.updateLocations(favorites);
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
                mapFragment.showLocations(favorites);

                return true;
            }
            case R.id.action_list: {
                dismissDetailIfShown();
                LocationListFragment l =
                    (LocationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);

                if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                LocationsResult result = dataManager.getResult();
                List<LocationItem> all = new ArrayList<>();
                all.addAll(result.favorites);
                all.addAll(result.nearby);
                l.updateLocations(all);
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
                // List and map get favorites followed by nearby locations, and the map zooms to
                // the bounds from boundsSource once it is ready.
                mapFragment.locations = all;
                MapController controller = mapFragment.mapController;
                if (controller != null) {
                    controller.zoomToBounds(controller.boundsSource.getBounds());
                }

                return true;
            }
            case R.id.action_map: {
                // Hides the list sheet, then gives the map every favorite and nearby item and
                // re-fits it, as the list item does.
                collapseListSheet();
                LocationsResult result = dataManager.getResult();
                List<LocationItem> all = new ArrayList<>();
                all.addAll(result.favorites);
                all.addAll(result.nearby);
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
                mapFragment.locations = all;
                MapController controller = mapFragment.mapController;
                if (controller != null) {
                    controller.zoomToBounds(controller.boundsSource.getBounds());
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onCallStartedExtras(int webEvent, int callState, Bundle extras) {
        // The base class handles the event first. Only the combinations below act, and any other
        // event or state is ignored. Event 1 with state 200 logs an event and reloads the
        // locations, while state 201 shows the message from the extras' EXTRA_TEXT. Event 3 with
        // state 200 repeats the 25-mile search at the last fix, which must be set, and state 201
        // shows its message.
        super.onCallStartedExtras(webEvent, callState, extras);
        switch (webEvent) {
            case 1: {
                switch (callState) {
                    case 200: {
                        UiHelper.getLogSink().logEvent(1189);
                        reloadLocations();
                        break;
                    }
                    case 201: {
                        String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                        showError(errorMessage, true);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (callState) {
                    case 200: {
                        searchAt(
                            new LatLng(
                                dataManager.lastLocation.getLatitude(),
                                dataManager.lastLocation.getLongitude()),
                            25,
                            false);
                        break;
                    }
                    case 201: {
                        String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                        showError(errorMessage, false);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // searchView must already be set by onCreateOptionsMenu. The selection is written only
        // when present, and onRestoreInstanceState reads it back under the same key.
        outState.putCharSequence("search_query", searchView.getQuery());
        if (selectedLocation != null) {
            outState.putSerializable("selected_store", selectedLocation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first, and its result is returned unchanged. Opening
        // search also closes the detail sheet.
        boolean handled = super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_search) {
            dismissDetailIfShown();
        }

        return handled;
    }

    ////////////
    // DETAILS LISTENER
    ////////////

    /**
     * Shows the location progress unless a progress is already showing
     */
    @Override
    public void showLocationProgress() {
        // The check keeps a second progress from stacking over one that is already open, such as
        // the one from onMarkerSelected.
        if (!isProgressShowing()) {
            showProgress(108);
        }
    }

    @Override
    public void dismissDetails() {
        // The detail fragment must be attached, since it is used without a null check.
        LocationDetailFragment detailFragment =
            (LocationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        detailFragment.hideSheet();
    }

    @Override
    public void showSearchAreaButton() {
        // The button is hidden again when it is tapped, when a marker is selected and when the
        // location type is reset.
        searchAreaButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab triggers no reload; only onTabSelected acts.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void hideSearchAreaButton() {
        searchAreaButton.setVisibility(View.GONE);
    }
}
