package api.model.location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Identifiable;

/**
 * One ATM or branch of the locator, as the "locations" service lists it. Two items are equal when
 * their ids are, so a map keyed by items finds a location again after a reload.
 */
public class LocationItem implements Serializable {

    /** The kinds of location; {@link #getId()} is the value of the service's "type" key. */
    public enum LocationType implements Identifiable {
        ATM("atm"),
        BRANCH("branch"),
        BOTH("both");

        public final String id;

        LocationType(String id) {
            this.id = id;
        }

        @Override
        public AccountId getId() {
            return new AccountId(id);
        }
    }

    public AccountId id;
    public String name;
    /** The street address. */
    public Address2 address;
    public double lat;
    public double lng;
    /** Distance from the user, in miles. */
    public double distance;
    public String imageUrl;
    /** True when the user may add or remove the location as a favorite. */
    public boolean favoriteAllowed;
    public boolean favorite;
    public LocationType type;
    /** Hidden locations are kept in the lists but never shown. */
    public boolean hidden;
    /** Phone group, e-mail group and feature groups, in that order. */
    public List<LocationDetail> details = new ArrayList<>();

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public LatLng getLocation() {
        return getLatLng();
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationItem)) {
            return false;
        }
        AccountId other = ((LocationItem) o).id;
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
