/*
 * Filters a set of location items for a search screen, resolving typed text through the location
 * service and the platform geocoder. A SearchQuery is turned into a URI-style constraint string
 * and passed to Filter.filter. performFiltering parses that string on the filter's worker thread.
 * It tries a branch name, then a zip code, then a city, then a 25-radius search around the
 * geocoded point, and packs everything into SearchResults. publishResults then copies those
 * results into the public lists and flags, may adopt the matches as the new location set through
 * setLocations, and clears the query's fresh-text flag so a later refilter only re-filters by
 * type.
 */
package app.locator.search;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.idling.AppContext;
import app.resources.ResourceResolver;
import api.request.LocationRequest;
import app.data.error.LocationException;
import app.core.data.model.BillPayState;
import api.model.location.LocationItem;
import app.crash.CrashReporter;

import rx.Observable;
import rx.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * Filter for locations provided in setLocations, with search metadata such as
 * the search location and detection of a searched branch
 */
public class LocationSearchFilter extends Filter {
    /**
     * Rebuilt by setLocations as the current defaults followed by the extras.
     */
    public final Collection<LocationItem> allLocations = new ArrayList<>();
    /**
     * Items appended after the main results; they are filtered only by type, never by the text
     * search.
     */
    public final Collection<LocationItem> extraLocations = new ArrayList<>();
    /**
     * Base set that is type-filtered when no fresh text search runs; setLocations replaces it,
     * including with the matches from a successful search.
     */
    public final Collection<LocationItem> defaultLocations = new ArrayList<>();

    /**
     * allLocations is still empty at construction, so this starts empty; publishResults rebuilds
     * it as the default visible items followed by the extra visible items.
     */
    public final List<LocationItem> visibleLocations = new ArrayList<>(this.allLocations);

    /**
     * The default query has no text, type or listener, and has freshText set to true.
     */
    public SearchQuery query = new SearchQuery(null, null, null);
    public List<LocationItem> extraVisibleLocations = new ArrayList<>(extraLocations);
    public List<LocationItem> defaultVisibleLocations = new ArrayList<>(defaultLocations);

    /**
     * These four fields are overwritten from the latest SearchResults in publishResults.
     */
    public boolean hasLocation;
    public boolean branchMatched;
    public LatLng searchLocation;
    /**
     * Set from outside; it centres branch searches, biases the other API searches, and stands in
     * when the typed text cannot be geocoded.
     */
    public LatLng userLocation;
    public String errorMessage;


    /**
     * Drops only the type filter and keeps the text and flags; nothing is re-filtered until
     * refilter is called.
     */
    public void clearLocationType(){
        if (query == null) {
            return;
        }
        query = query.toBuilder().setLocationType(null).build();
    }

    /**
     * Re-runs the filter with the current query encoded by SearchQuery.toString, using the
     * listener if the weak reference still holds it.
     */
    public final void refilter(){
        if (query != null){
            filter(this.query.toString(), query.listener.get());
        }
    }

    @Override
    public FilterResults performFiltering(CharSequence nativeQuery) {
        List<LocationItem> extraItems = new ArrayList<>(this.extraLocations);
        List<LocationItem> defaultItems = new ArrayList<>(this.defaultLocations);

        // The constraint is expected in the format written by SearchQuery.toString.
        Uri query = Uri.parse(nativeQuery.toString());

        String rawText = query.getQueryParameter("RAW_TEXT");
        LocationItem.LocationType locationType;
        String localTypeString = query.getQueryParameter("LOCATION_TYPE");
        if (localTypeString == null) {
            locationType = null;
        } else {
            // The parameter must be an exact constant name, which SearchQuery writes with name().
            locationType = LocationItem.LocationType.valueOf(query.getQueryParameter("LOCATION_TYPE"));
        }

        // A missing parameter parses as false.
        boolean freshText = Boolean.valueOf(query.getQueryParameter("FRESH_TEXT"));
        final boolean resultsFromLocation = Boolean.valueOf(query.getQueryParameter("LOCATION_TEXT"));

        final FilterResults filterResults = new FilterResults();
        final SearchResults searchResults = new SearchResults();

        LatLng searchLocation = null;
        boolean hasLocation = false;
        boolean branchMatched = false;

        // A search only runs for non-empty text that is still fresh; otherwise the existing
        // defaults are just type-filtered below.
        if (rawText != null && !rawText.isEmpty() && freshText) {
            final Address address = getLocationForText(rawText);
            // When geocoding finds nothing, the city and zip searches are centred on the user's
            // location instead.
            final LatLng textLocation = (address == null) ?
                    this.userLocation :
                    new LatLng(address.getLatitude(), address.getLongitude());

            // freshText is always true here, so it enables the API, while resultsFromLocation
            // makes each helper skip its API call and return null.
            List<LocationItem> branchNameMatches = getLocationsForBranchName(rawText, this.userLocation, freshText, resultsFromLocation);
            List<LocationItem> cityNameMatches = null;
            List<LocationItem> zipMatches = null;
            // City and zip are only searched when no branch matched
            if (branchNameMatches == null || branchNameMatches.isEmpty()) {
                cityNameMatches = getLocationsForCity(textLocation, this.userLocation, rawText, address, freshText, resultsFromLocation);
                zipMatches = getLocationsForZip(rawText, textLocation, this.userLocation, address, freshText, resultsFromLocation);
            }

           final List<LocationItem> matchingItems = new ArrayList<>();
            if (branchNameMatches != null && !branchNameMatches.isEmpty()) {
                // First try matching with a branch name
                matchingItems.addAll(branchNameMatches);
                searchResults.matchingItems = matchingItems;
                hasLocation = true;
                branchMatched = true;
            } else if (zipMatches != null && !zipMatches.isEmpty()) {
                // Then try matching with a zip code
                matchingItems.addAll(zipMatches);
                searchResults.matchingItems = matchingItems;
                hasLocation = true;
            } else if (cityNameMatches != null && !cityNameMatches.isEmpty()) {
                // Then try matching by city name
                matchingItems.addAll(cityNameMatches);
                searchResults.matchingItems = matchingItems;
                hasLocation = true;
            } else {
                // Text that was already resolved to a location is not geocoded again, so
                // searchLocation stays null and no error is set.
                final Address searchAddress = (resultsFromLocation ? null : getLocationForText(rawText));
                searchLocation = (searchAddress == null) ?
                        null :
                        new LatLng(searchAddress.getLatitude(), searchAddress.getLongitude());
                // Example: if the text cannot be geocoded and is not location text, an error is
                // set and hasLocation stays false; if it can be geocoded, hasLocation becomes
                // true.
                if (searchLocation == null && !resultsFromLocation) {
                    searchResults.errorMessage = "There were no search results";
                } else {
                    hasLocation = !resultsFromLocation;
                }

                try {
                    // Finally, fallback to finding by location
                    if (searchLocation != null) {
                        // Searches within a 25 radius of the geocoded point, with no name, zip or
                        // city constraint.
                        matchingItems.addAll(new LocationRequest().searchLocations(searchLocation, 25, this.userLocation, null, null, null).items);
                        searchResults.matchingItems = matchingItems;
                    } else {
                        // The defaults are shown again, but matchingItems is left unset so
                        // publishResults does not replace the locations.
                        matchingItems.addAll(defaultItems);
                    }
                } catch (IOException | JSONException | LocationException e) {
                    CrashReporter.report(e, Collections.singletonMap("Exception performFiltering ", LocationSearchFilter.class.getCanonicalName()));
                    searchResults.errorMessage = ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrorgeneral1_txt);
                }
            }

            // The search outcome replaces the defaults for the type filter and the count below.
            defaultItems = matchingItems;
        }

        List<LocationItem> displayLocations = new ArrayList<>();
        List<LocationItem> extraLocations = new ArrayList<>();

        // With a type set, both lists keep only that type plus BOTH items; extras are never
        // affected by the text search.
        if (locationType != null) {
            displayLocations.addAll(filterByType(locationType, defaultItems));
            extraItems = filterByType(locationType, extraItems);
        } else {
            displayLocations.addAll(defaultItems);
        }

        extraLocations.addAll(extraItems);

        // Hidden items are removed synchronously by blocking on the worker thread.
        Single locationStream = Observable.from(displayLocations)
                .filter(location -> !location.hidden)
                .toList()
                .toSingle();

        List<LocationItem> displayLocationList = (List<LocationItem>) locationStream.toBlocking().value();

        searchResults.displayItems = displayLocationList;
        searchResults.extraItems = extraLocations;
        searchResults.hasLocation = hasLocation;
        searchResults.branchMatched = branchMatched;
        searchResults.searchLocation = searchLocation;

        // The count is the size before the type filter and before hidden items are removed.
        filterResults.count = defaultItems.size();
        filterResults.values = searchResults;

        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Results with no values leave all state untouched.
        if (results != null && results.values != null) {

            SearchResults searchResults = (SearchResults) results.values;

            // Clear stuff first
            this.visibleLocations.clear();
            this.defaultVisibleLocations.clear();

            this.defaultVisibleLocations.addAll(searchResults.displayItems);
            // The extra list is replaced by reference, while the default list is cleared and
            // refilled in place.
            this.extraVisibleLocations = searchResults.extraItems;
            this.visibleLocations.addAll(this.defaultVisibleLocations);
            this.visibleLocations.addAll(this.extraVisibleLocations);

            this.hasLocation = searchResults.hasLocation;
            this.branchMatched = searchResults.branchMatched;
            this.searchLocation = searchResults.searchLocation;
            this.errorMessage = searchResults.errorMessage;
            if(searchResults.matchingItems != null) {
                // The matches become the new defaults; refilter is false so adopting them does not
                // start another filter pass.
                App.sharedInstance.appConfig.notices = new BillPayState(searchResults.matchingItems);
                setLocations(searchResults.matchingItems, false);
            }

            // If the search resolved to a location, mark the text as a location text
            if (searchResults.searchLocation != null) {
                // The next query string then carries LOCATION_TEXT=true, which makes later passes
                // skip the API searches and geocoding of this text.
                this.query.locationText = true;
            }

            // Since we have done the filtering we remove the fresh text
            this.query.freshText = false;
        }
    }


    /**
     * Returns the first of up to 5 geocoder results that has both coordinates; it returns null
     * when no geocoder is present, when lookup throws IOException, or when no result has
     * coordinates.
     */
    public final Address getLocationForText(String text) {
        Address address = null;
        if (Geocoder.isPresent()) {
            try {
                // If AppContext has no instance, this throws NullPointerException, which the
                // IOException handler does not catch.
                Objects.requireNonNull(AppContext.getInstance());
                Geocoder gc = new Geocoder(AppContext.context);

                // Fetch up to 5 results and take the first one with coordinates
                List<Address> addresses = gc.getFromLocationName(text, 5);

                for (Address addy : addresses) {
                    if (addy.hasLatitude() && addy.hasLongitude()) {
                        address = addy;
                        break;
                    }
                }
            } catch (IOException e) {
                CrashReporter.report(e, Collections.singletonMap("Exception getLocationForText ", LocationSearchFilter.class.getCanonicalName()));
            }
        }

        return address;
    }

    /**
     * Searches by the geocoded locality only when the API is allowed, the text is non-empty and
     * differs from the geocoded postal code, and a locality exists; otherwise, or on failure, it
     * returns null. Example: "Springfield" with postal code "12345" is searched by city; "12345"
     * is left to the zip search.
     */
    private List<LocationItem> getLocationsForCity(LatLng searchLatLng, LatLng userLatLng, String query, Address address, boolean apiSearch, boolean forceClientSearch) {
        List<LocationItem> cityNameMatches = null;
        String postalCode = (address != null && address.getPostalCode() != null) ? address.getPostalCode() : "";

        if (apiSearch){
            // A query equal to the postal code is searched as a zip instead
            if (!forceClientSearch && !query.equals(postalCode) && !query.isEmpty() && address != null && address.getLocality() != null && !address.getLocality().isEmpty()) {
                try {
                    cityNameMatches = new LocationRequest().searchLocations(searchLatLng, 0, userLatLng, null, null, address.getLocality()).items;
                } catch (JSONException | IOException | LocationException e) {
                    CrashReporter.report(e, Collections.singletonMap("Exception getLocationsForCity ", LocationSearchFilter.class.getCanonicalName()));
                }
            }
        }

        return cityNameMatches;
    }

    /**
     * Sends the raw text as a branch name, centred on the user's location; it returns null when
     * skipped or on failure.
     */
    private List<LocationItem> getLocationsForBranchName(String query, LatLng userLatLng, boolean apiSearch, boolean forceClientSearch){
        List<LocationItem> branchNameMatches = null;

        if (apiSearch){
            if (!forceClientSearch && !query.isEmpty()) {
                try {
                    branchNameMatches = new LocationRequest().searchLocations(userLatLng, 0, userLatLng, query, null, null).items;
                } catch (JSONException | IOException | LocationException e) {
                    CrashReporter.report(e, Collections.singletonMap("Exception getLocationsForBranchName ", LocationSearchFilter.class.getCanonicalName()));
                    }
            }
        }
        return branchNameMatches;
    }

    /**
     * Only runs when the whole text equals the geocoded postal code. For example, "12345" matches
     * postal "12345", but "12345 Main St" does not. Empty text equals the empty default postal
     * code but is blocked by the isEmpty check.
     */
    private List<LocationItem> getLocationsForZip(String query, LatLng searchLatLng, LatLng userLatLng, Address address, boolean apiSearch, boolean forceClientSearch){
        List<LocationItem> zipMatches = null;
        String postalCode = (address != null && address.getPostalCode() != null) ? address.getPostalCode() : "";

        if (apiSearch){
            if (query.equals(postalCode)) {
                if (!forceClientSearch && !query.isEmpty()) {
                    try {
                        zipMatches = new LocationRequest().searchLocations(searchLatLng, 0, userLatLng, null, query, null).items;
                    } catch (JSONException | IOException | LocationException e) {
                        CrashReporter.report(e, Collections.singletonMap("Exception getLocationsForZip ", LocationSearchFilter.class.getCanonicalName()));
                    }
                }
            }
        }
        return zipMatches;
    }

    /**
     * Returns a new list holding items of the requested type and BOTH items; the input list is
     * unchanged.
     */
    public final List<LocationItem> filterByType(LocationItem.LocationType locationType, List<LocationItem> locations) {
        List<LocationItem> filteredList = new ArrayList<>();

        for (LocationItem location : locations) {
            if (location.type == locationType || location.type == LocationItem.LocationType.BOTH) {
                filteredList.add(location);
            }
        }
        return filteredList;
    }

    /**
     * Replaces the defaults and rebuilds allLocations as the new items followed by the extras.
     */
    public void setLocations(List<LocationItem> locations, boolean refilter) {
        this.defaultLocations.clear();
        this.allLocations.clear();

        this.defaultLocations.addAll(locations);
        this.allLocations.addAll(locations);
        this.allLocations.addAll(this.extraLocations);
        if (refilter){
            refilter();
        }
    }
}
