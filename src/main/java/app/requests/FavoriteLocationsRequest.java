/*
 * Requests favorite locations between an origin and a destination through
 * LocationRequest.fetchLocations, with favorites_only=true as the only extra parameter, and
 * returns that response as it is.
 */
package app.requests;

import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;

import java.util.HashMap;

import api.request.LocationRequest;
import api.request.params.RequestParams;
import api.model.location.LocationItem;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.sami.calls.SamiCall;

public class FavoriteLocationsRequest extends SamiCall {

    public FavoriteLocationsRequest(LatLng origin, LatLng destination) {
        super(2);
        this.timeoutMs = 104;
        this.origin = origin;
        this.destination = destination;
    }

    public final LatLng origin;
    public final LatLng destination;

    @Override
    public ApiResponse2 buildResult(RequestParams params) {

        LocationRequest request = new LocationRequest(params);

        // Build the parameters map
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("favorites_only", "true");

        ApiResponse<LocationItem> response = request.fetchLocations(this.origin, paramMap, this.destination);
        // The app configuration has to be loaded at this point
        if (App.sharedInstance.appConfig == null) {
            // This check runs after the fetch, so the network call still happens when appConfig is
            // null, and the caller then gets a NullPointerException instead of the response.
            throw new NullPointerException();
        }
        SystemClock.elapsedRealtime();
        return response;
    }
}
