/*
 * Runs a radius search through LocationRequest.searchLocations with the map point, the distance in
 * miles and the user's position, leaving the last three search arguments null. On success it
 * copies the returned items into the app configuration's notices holder and returns the response
 * either way.
 */
package app.requests;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;

import api.request.LocationRequest;
import api.request.params.RequestParams;
import api.model.location.LocationItem;
import app.core.api.model.response.ApiResponse;
import app.core.data.model.BillPayState;
import app.sami.calls.SamiCall;

/**
 * Loads the locations within a radius (miles) of a point of the map, from the "locations"
 * service, and keeps them as the app's locations.
 */
public class SearchAreaRequest extends SamiCall<ApiResponse<LocationItem>> {

    public final LatLng latLng;
    public final LatLng userLatLng;
    public final double distanceMiles;

    public SearchAreaRequest(LatLng latLng, LatLng userLatLng, double distanceMiles) {
        super(1);
        this.timeoutMs = 104;
        this.latLng = latLng;
        this.userLatLng = userLatLng;
        this.distanceMiles = distanceMiles;
    }

    @Override
    public ApiResponse<LocationItem> buildResult(RequestParams params) {
        ApiResponse<LocationItem> response;
        try {
            response = new LocationRequest(params).searchLocations(latLng, distanceMiles, userLatLng, null, null, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Only a successful response replaces the stored items. A failed one leaves the previous
        // holder in place and is still returned to the caller.
        if (response.isSuccessful()) {
            App.sharedInstance.appConfig.notices = new BillPayState<>(response.items);
        }
        return response;
    }
}
