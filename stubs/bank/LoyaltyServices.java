// Stand-in for the bank's servers: the Buzz Points loyalty offers (loyaltyoffers, loyaltysaveoffer, loyaltydata) from the seeded loyalty_offers.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class LoyaltyServices {
    /** How far from the user an offer's merchant may be, in miles. */
    static final double OFFER_RADIUS_MILES = 25;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private LoyaltyServices() {
    }

    static void register(BankServer server) {
        server.register("loyaltyoffers", true, LoyaltyServices::offers);
        server.register("loyaltysaveoffer", true, LoyaltyServices::saveOffer);
        server.register("loyaltydata", true, LoyaltyServices::data);
    }

    /**
     * latitude, longitude: where the user is. message: {offers: the offers of merchants within
     * {@link #OFFER_RADIUS_MILES}, nearest first, each saved or not for this user}.
     */
    static Reply offers(Call call) {
        User.Loyalty loyalty = member(call);
        double lat = number(call, "latitude");
        double lng = number(call, "longitude");
        List<JsonObject> near = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (JsonElement e : call.bank.loyaltyOffers) {
            JsonObject o = e.getAsJsonObject();
            double miles = LocationServices.miles(lat, lng, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble());
            if (miles <= OFFER_RADIUS_MILES) {
                near.add(o);
                distances.add(miles);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < near.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingDouble(distances::get));
        JsonArray list = new JsonArray();
        for (int i : order) {
            list.add(offerJson(near.get(i), loyalty));
        }
        JsonObject m = new JsonObject();
        m.add("offers", list);
        return Reply.ok(m);
    }

    /** offer_id: saves the offer for the user, or, when it is saved already, removes it from the saved offers. */
    static Reply saveOffer(Call call) {
        User.Loyalty loyalty = member(call);
        JsonObject offer = offer(call.bank, call.require("offer_id"));
        if (offer == null) {
            return Reply.fail("The offer was not found.");
        }
        String id = offer.get("id").getAsString();
        if (loyalty.savedOffers.remove(id)) {
            return Reply.ok("The offer was removed from your offers.");
        }
        loyalty.savedOffers.add(id);
        return Reply.ok("The offer was saved to your offers.");
    }

    /** message: {points, myoffers: the offers the user saved}. */
    static Reply data(Call call) {
        User.Loyalty loyalty = member(call);
        JsonArray mine = new JsonArray();
        for (String id : loyalty.savedOffers) {
            JsonObject o = offer(call.bank, id);
            if (o != null) {
                mine.add(offerJson(o, loyalty));
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("points", loyalty.points);
        m.add("myoffers", mine);
        return Reply.ok(m);
    }

    /** An offer as the app reads it: id, saved, vendorName, title, expirationDate. */
    private static JsonObject offerJson(JsonObject seeded, User.Loyalty loyalty) {
        String id = seeded.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("saved", loyalty.savedOffers.contains(id));
        o.addProperty("vendorName", seeded.get("vendor_name").getAsString());
        o.addProperty("title", seeded.get("title").getAsString());
        o.addProperty("expirationDate", DAY.format(LocalDate.now().plusDays(seeded.get("expires_in_days").getAsLong())));
        return o;
    }

    private static JsonObject offer(Bank bank, String id) {
        for (JsonElement e : bank.loyaltyOffers) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static User.Loyalty member(Call call) {
        User.Loyalty loyalty = call.user().loyalty;
        if (loyalty == null) {
            throw new Call.Refusal("You are not enrolled in Buzz Points.");
        }
        return loyalty;
    }

    private static double number(Call call, String key) {
        try {
            return Double.parseDouble(call.require(key));
        } catch (NumberFormatException e) {
            throw new Call.Refusal("Invalid " + key + ".");
        }
    }
}
