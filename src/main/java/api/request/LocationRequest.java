/*
 * Queries a locations endpoint with the session parameters plus coordinates and optional filters,
 * and turns the JSON array reply into LocationItem objects. searchLocations chooses the filter
 * keys and passes them to fetchLocations. fetchLocations posts the request, parses each item with
 * its phone, email and generic feature details, and, when an origin is given, replaces each server
 * distance with one measured from that origin. getLocationDetail posts a location id to a resource
 * the caller names and returns the raw response wrapper.
 */
package api.request;

import shared.parsing.JsonParsers;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.request.params.RequestParams;
import app.data.AppState;
import app.data.KeyedStore;
import app.data.error.LocationException;
import app.bank.client.model.identity.AccountId;
import api.model.location.LocationContact;
import api.model.location.LocationDetail;
import api.model.location.LocationItem;
import api.model.location.LocationItem.LocationType;
import app.data.json.JsonMapper;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import lombok.SneakyThrows;

public class LocationRequest extends BaseRequest {

    public LocationRequest() {
    }

    public LocationRequest(RequestParams parameters) {
        super(parameters);
    }

    public ApiResponse<LocationItem> searchLocations(LatLng coordinates, double distance, LatLng origin, String name, String zipCode, String city) throws IOException, JSONException, LocationException {
        HashMap<String, String> queryParams = new HashMap<>();

        // The distance radius is sent only for a pure nearby search; once a name, zip or city is
        // given, those filters replace it. For example, name "Main" with null zip and city yields
        // just location_name=Main and no distance key.
        if (name == null && zipCode == null && city == null) queryParams.put("distance", Double.toString(distance));
        if (name != null) queryParams.put("location_name", name);
        if (zipCode != null) queryParams.put("zip", zipCode);
        if (city != null ) queryParams.put("city", city);

        return fetchLocations(coordinates, queryParams, origin);
    }

    /**
     * SneakyThrows lets the checked JSONException from the parsing below escape without a throws
     * clause, so a reply missing any required key aborts the whole call instead of skipping one
     * item.
     */
    @SneakyThrows
    public final ApiResponse<LocationItem> fetchLocations(LatLng coordinates, Map<String, String> queryParams, LatLng origin) {
        Map<String, String> params = AppState.getSessionParams(this);

        params.put("lat", Double.toString(coordinates.latitude));
        params.put("lng", Double.toString(coordinates.longitude));
        // The caller's keys go in last, so any of them with the same name overwrites the entry
        // already in the map, including lat and lng.
        params.putAll(queryParams);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("locations", params), false);
        List<LocationItem> locations;

        if (response.isSuccessful()) {
            JSONArray json = new JSONArray(response.getBody());
            int itemCount = json.length();

            locations = new ArrayList<>(itemCount);

            // Built once per reply rather than per item, and used to map each item's type string
            // to a LocationType.
            KeyedStore<LocationType> locationTypes = PaymentJsonParser.toIdEnumMap(LocationType.class);

            for (int i = 0; i < itemCount; ++i) {
                JSONObject jsonObject = json.getJSONObject(i);

                LocationItem item = new LocationItem();

                item.id = new AccountId(jsonObject.getString("id"));
                item.name = jsonObject.getString("name");
                item.address = JsonParsers.parseAddress(jsonObject);

                LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));

                item.lat = latLng.latitude;
                item.lng = latLng.longitude;
                item.distance = jsonObject.getDouble("distance");
                item.imageUrl = UiHelper.optStringOrNull(jsonObject, "image_url");
                item.favoriteAllowed = jsonObject.getBoolean("favorite_allowed");
                item.favorite = jsonObject.getBoolean("favorite");
                item.type = locationTypes.valuesByKey.get(new AccountId(jsonObject.getString("type")));

                List<LocationDetail> locationFeatures = new ArrayList<>();

                // Phones arrive as a bare array, so they are wrapped in the same shape as a
                // location_features entry, a name plus location_feature_items, which lets one
                // parser handle both; with org.json, putting a null name leaves that key absent.
                JSONObject phones = new JSONObject();

                phones.put("name", null);
                phones.put("location_feature_items", jsonObject.getJSONArray("phones"));

                // An empty phone list adds no detail entry, while the generic features below are
                // added whatever their count.
                if (phones.getJSONArray("location_feature_items").length() > 0) {
                    locationFeatures.add(JsonMapper.parseLocationFeatures(phones, LocationContact.FeatureType.PHONE));
                }

                JSONObject emails = new JSONObject();

                emails.put("name", null);
                emails.put("location_feature_items", jsonObject.getJSONArray("emails"));

                if (emails.getJSONArray("location_feature_items").length() > 0) {
                    locationFeatures.add(JsonMapper.parseLocationFeatures(emails, LocationContact.FeatureType.EMAIL));
                }

                // The details list keeps a fixed order: the phone group, then the email group,
                // then each generic feature in reply order.
                JSONArray featuresArray = jsonObject.getJSONArray("location_features");
                LocationContact.FeatureType generic = LocationContact.FeatureType.GENERIC;
                int featureCount = featuresArray.length();
                List<LocationDetail> features = new ArrayList<>(featureCount);

                for (int j = 0; j < featureCount; j++) {
                    JSONObject featureJson = featuresArray.getJSONObject(j);

                    features.add(JsonMapper.parseLocationFeatures(featureJson, generic));
                }

                locationFeatures.addAll(features);
                item.details = locationFeatures;

                locations.add(item);
            }

            if (origin != null) {
                for (LocationItem location : locations) {
                    LatLng itemCoordinates = location.getLatLng();
                    float[] results = new float[1];
                    // results[0] receives the distance in meters; 1609 meters, for instance,
                    // becomes about 1.0 mile after the conversion below.
                    Location.distanceBetween(origin.latitude, origin.longitude, itemCoordinates.latitude, itemCoordinates.longitude, results);

                    // Meters to miles
                    location.distance = results[0] * 0.0006213712f;
                }
            }
        } else {
            // A failed reply gives an immutable empty list, so callers must not add to it; the
            // response wrapper still carries the failure.
            locations = Collections.emptyList();
        }

        return new ApiResponse<>(response, locations);
    }

    public final ApiResponse2 getLocationDetail(AccountId locationId, String resource) {
        Map<String, String> params = AppState.getSessionParams(this);

        params.put("location_id", locationId.value);

        Map<String, String> response = HttpHelper.postJsonRequest(resource, params);
        return new ApiResponse2(response, true);
    }
}
