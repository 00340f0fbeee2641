package app.requests;

import com.google.android.gms.maps.model.LatLng;
import com.dortevik.App;

import java.util.HashMap;

import api.request.LocationRequest;
import api.request.params.RequestParams;
import api.model.location.LocationItem;
import app.core.api.model.response.ApiResponse;
import app.core.data.model.BillPayState;
import app.sami.calls.SamiCall;

/**
 * Loads the locations the "locations" service lists around a point, without a radius, and keeps
 * them as the app's locations. Distances are measured from the user's position when known.
 */
public class NearbyLocationsRequest extends SamiCall<ApiResponse<LocationItem>> {

    public final LatLng latLng;
    public final LatLng userLatLng;

    public NearbyLocationsRequest(LatLng latLng, LatLng userLatLng) {
        super(1);
        this.timeoutMs = 104;
        this.latLng = latLng;
        this.userLatLng = userLatLng;
    }

    @Override
    public ApiResponse<LocationItem> buildResult(RequestParams params) {
        ApiResponse<LocationItem> response = new LocationRequest(params).fetchLocations(latLng, new HashMap<>(), userLatLng);
        if (response.isSuccessful()) {
            App.sharedInstance.appConfig.notices = new BillPayState<>(response.items);
        }
        return response;
    }
}
