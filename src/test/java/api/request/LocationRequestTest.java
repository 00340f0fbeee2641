/*
 * Drives the location search against a stubbed service that records the JSON sent to the
 * "locations" endpoint and answers with two canned locations. The tests check which query keys are
 * sent for a coordinate search and for a zip search. They check how each reply entry becomes a
 * LocationItem with phone, e-mail and feature groups, and how passing an origin recomputes
 * distances. They also check that a 201 reply with a text body yields an empty list.
 */
package api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.model.location.LocationContact;
import api.model.location.LocationDetail;
import api.model.location.LocationItem;
import app.core.api.model.response.ApiResponse;
import app.requests.ServiceStub;

/** Branch/ATM search: the query sent, the contacts grouped phones, e-mails, then features; distances from the user. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

    private static final LatLng HERE = new LatLng(40.0, -75.0);
    @Rule
    public final ServiceStub stub = new ServiceStub();

    @Before
    public void setUp() throws Exception {
        // The branch has one phone, an empty e-mail list and one feature group, so it should yield
        // two detail groups.
        JSONObject branch = new JSONObject().put("id", "L1").put("name", "Main St").put("address1", "1 Main St").put("city", "Dover")
                .put("latitude", 40.0).put("longitude", -75.0).put("distance", 0.4).put("favorite_allowed", true).put("favorite", false)
                .put("type", "branch")
                .put("phones", new JSONArray().put(new JSONObject().put("name", "Lobby").put("number", "555-0100")))
                .put("emails", new JSONArray())
                .put("location_features", new JSONArray().put(new JSONObject().put("name", "Hours").put("location_feature_items",
                        new JSONArray().put(new JSONObject().put("name", "Mon-Fri").put("value", "9-5")))));
        // The ATM's type "kiosk" matches no location type, and its only contact is one e-mail.
        JSONObject atm = new JSONObject().put("id", "L2").put("name", "Mall ATM").put("latitude", 40.01).put("longitude", -75.0)
                .put("distance", 9.9).put("favorite_allowed", false).put("favorite", false).put("type", "kiosk")
                .put("phones", new JSONArray()).put("location_features", new JSONArray())
                .put("emails", new JSONArray().put(new JSONObject().put("name", "Help").put("email", "atm@bank.example")));
        // Every test starts from this reply unless it replaces it.
        stub.reply("locations", 200, new JSONArray().put(branch).put(atm));
    }

    @Test
    public void theRadiusIsSentOnlyForAPureCoordinateSearch() throws Exception {
        new LocationRequest().searchLocations(HERE, 25, null, null, null, null);
        JSONObject sent = stub.requests.get("locations");
        // Coordinates and radius are sent as decimal text, so 25 becomes "25.0".
        assertEquals("25.0", sent.getString("distance"));
        assertEquals("40.0", sent.getString("lat"));
        assertEquals("-75.0", sent.getString("lng"));

        // Adding a zip code drops the radius, and the name and city keys stay absent.
        new LocationRequest().searchLocations(HERE, 25, null, null, "19901", null);
        sent = stub.requests.get("locations");
        assertFalse(sent.has("distance"));
        assertEquals("19901", sent.getString("zip"));
        assertFalse(sent.has("location_name") || sent.has("city"));
    }

    @Test
    public void readsLocationsWithContactGroupsInOrder() throws Exception {
        List<LocationItem> items = new LocationRequest().searchLocations(HERE, 25, null, null, null, null).items;
        LocationItem branch = items.get(0);
        assertEquals("L1", branch.id.value);
        assertEquals("1 Main St", branch.address.street);
        assertSame(LocationItem.LocationType.BRANCH, branch.type);
        assertEquals(0.4, branch.distance, 1e-9);
        // The empty e-mail list adds no group, so the phone group comes first and the Hours
        // feature second.
        assertEquals(2, branch.details.size());
        LocationDetail phones = branch.details.get(0);
        assertSame(LocationContact.FeatureType.PHONE, phones.contacts.get(0).type);
        assertEquals("555-0100", phones.contacts.get(0).getValue());
        assertEquals("Hours", branch.details.get(1).title);
        assertEquals("9-5", branch.details.get(1).contacts.get(0).getValue());

        LocationItem atm = items.get(1);
        // An unknown type string leaves type null instead of failing the whole reply.
        assertNull(atm.type);
        assertEquals(1, atm.details.size());
        assertSame(LocationContact.FeatureType.EMAIL, atm.details.get(0).contacts.get(0).type);
        assertEquals("atm@bank.example", atm.details.get(0).contacts.get(0).getValue());
    }

    @Test
    public void anOriginReplacesTheDistanceByMilesFromItAndAFailureGivesNoLocations() throws Exception {
        List<LocationItem> items = new LocationRequest().searchLocations(HERE, 25, HERE, null, null, null).items;
        // The origin equals the branch's coordinates, giving 0 miles instead of the reply's 0.4.
        // The ATM is 0.01 degrees of latitude north, about 0.01 × 69 ≈ 0.69 miles, which replaces
        // 9.9.
        assertEquals(0.0, items.get(0).distance, 1e-6);
        assertEquals(0.69, items.get(1).distance, 0.01);

        // A 201 status with a plain-text body is a failure, and the items list is empty rather
        // than null.
        stub.reply("locations", 201, "Location search is unavailable");
        ApiResponse<LocationItem> failed = new LocationRequest().searchLocations(HERE, 25, null, "Main", null, null);
        assertFalse(failed.isSuccess());
        assertTrue(failed.items.isEmpty());
    }
}
