/*
 * Plain holder carried in FilterResults.values from performFiltering to publishResults with the
 * display lists, adoptable matches and search flags.
 */
package app.locator.search;

import com.google.android.gms.maps.model.LatLng;

import api.model.location.LocationItem;

import java.util.List;

public final class SearchResults {
    public List<LocationItem> displayItems;
    public List<LocationItem> extraItems;
    public List<LocationItem> matchingItems;
    public boolean hasLocation;
    public boolean branchMatched;
    public LatLng searchLocation;
    public String errorMessage;
}
