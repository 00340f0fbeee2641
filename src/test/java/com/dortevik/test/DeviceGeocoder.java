package com.dortevik.test;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import bank.Bank;

/**
 * The device's geocoder (present), which Robolectric answers only in its listener form, while the locator asks it
 * directly: the places the user searches for, by town or ZIP code as typed.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final Map<String, Address> PLACES = new HashMap<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        Address place = PLACES.get(name.trim().toLowerCase(Locale.US));
        return place == null ? Collections.emptyList() : Collections.singletonList(place);
    }

    /** The geocoder knows the town and its ZIP code at that point. */
    public static void knows(String town, String zip, double latitude, double longitude) {
        Address place = new Address(Locale.US);
        place.setLocality(town);
        place.setPostalCode(zip);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        PLACES.put(town.toLowerCase(Locale.US), place);
        PLACES.put(zip, place);
    }

    /** The geocoder knows only the towns and ZIP codes of the bank's locations, each where its first location stands. */
    public static void knowsTownsOf(Bank bank) {
        PLACES.clear();
        for (int i = bank.locations.size() - 1; i >= 0; i--) {
            JsonObject location = bank.locations.get(i).getAsJsonObject();
            knows(location.get("city").getAsString(), location.get("zip_code").getAsString(),
                    location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
        }
    }
}
