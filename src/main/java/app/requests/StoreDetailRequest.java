package app.requests;

import api.request.LocationRequest;
import api.request.params.RequestParams;
import api.model.location.LocationItem;
import app.core.api.model.response.ApiResponse2;
import app.sami.calls.SamiCall;

/**
 * Asks the "storedetail" service for the details of one location (its location_id), or another
 * service of that location (favoritelocation, unfavoritelocation).
 */
public class StoreDetailRequest extends SamiCall<ApiResponse2> {

    public final LocationItem location;
    public final String resource;

    public StoreDetailRequest(LocationItem location) {
        this(location, "storedetail");
    }

    public StoreDetailRequest(LocationItem location, String resource) {
        super(3);
        this.timeoutMs = 102;
        this.location = location;
        this.resource = resource;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        return new LocationRequest(params).getLocationDetail(location.id, resource);
    }
}
