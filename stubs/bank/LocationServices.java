// Stand-in for the bank's servers: the branch and ATM locator services (locations, storedetail, favoritelocation, unfavoritelocation), from the seeded locations, with the logged-in user's favourites.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class LocationServices {
    /** Mean radius of the earth, in miles. */
    private static final double EARTH_MILES = 3958.8;

    private LocationServices() {
    }

    static void register(BankServer server) {
        server.register("locations", false, LocationServices::locations);
        server.register("storedetail", true, LocationServices::storeDetail);
        server.register("favoritelocation", true, call -> setFavorite(call, true));
        server.register("unfavoritelocation", true, call -> setFavorite(call, false));
    }

    /**
     * lat, lng: the search point; distance: a radius in miles (absent or 0: any distance);
     * location_name (part of the name), zip, city narrow the search. message: the matching
     * locations, nearest first, each with its distance in miles from the search point; a logged-in
     * user may keep favourites (favorite_allowed), and sees which are (favorite).
     */
    static Reply locations(Call call) {
        User user = caller(call);
        double lat = number(call, "lat");
        double lng = number(call, "lng");
        double radius = call.get("distance") == null ? 0 : number(call, "distance");
        String name = lower(call.get("location_name"));
        String zip = call.get("zip");
        String city = lower(call.get("city"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.bank.locations) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            double miles = miles(lat, lng, l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
            if ((radius > 0 && miles > radius)
                    || (name != null && !lower(l.get("name").getAsString()).contains(name))
                    || (zip != null && !zip.equals(text(l, "zip_code")))
                    || (city != null && !city.equals(lower(text(l, "city"))))) {
                continue;
            }
            l.addProperty("distance", Math.round(miles * 100) / 100.0);
            favorite(l, user);
            found.add(l);
        }
        found.sort(Comparator.comparingDouble(l -> l.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return Reply.ok(list);
    }

    /** location_id: message is that location as the locations service lists it, without a distance. */
    static Reply storeDetail(Call call) {
        String id = call.require("location_id");
        for (JsonElement e : call.bank.locations) {
            JsonObject l = e.getAsJsonObject();
            if (id.equals(text(l, "id"))) {
                JsonObject m = l.deepCopy();
                favorite(m, caller(call));
                return Reply.ok(m);
            }
        }
        return Reply.fail("The location was not found.");
    }

    /** location_id: adds the location to the user's favourites (or removes it); message as storedetail's. */
    static Reply setFavorite(Call call, boolean favorite) {
        Reply found = storeDetail(call);
        if (!"200".equals(found.code)) {
            return found;
        }
        if (favorite) {
            call.user().favoriteLocations.add(call.get("location_id"));
        } else {
            call.user().favoriteLocations.remove(call.get("location_id"));
        }
        return storeDetail(call);
    }

    /** The logged-in user of the call's session, or null before login. */
    private static User caller(Call call) {
        Bank.Session session = call.bank.liveSession(call.get("session"));
        return session == null ? null : call.bank.user(session.uid);
    }

    private static void favorite(JsonObject location, User user) {
        location.addProperty("favorite_allowed", user != null);
        location.addProperty("favorite", user != null && user.favoriteLocations.contains(text(location, "id")));
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double number(Call call, String key) {
        try {
            return Double.parseDouble(call.require(key));
        } catch (NumberFormatException e) {
            throw new Call.Refusal("Invalid " + key + ".");
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.US);
    }
}
