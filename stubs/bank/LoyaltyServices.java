// Stand-in for the bank's servers: the Buzz Points loyalty programme: sign-up (telviliastatus, telviliasignup), the offers (loyaltyoffers, loyaltyofferdetails, loyaltysaveoffer) from the seeded loyalty_offers, the points activity (loyaltyactivities), the rewards bought with points (loyaltyrewards, loyaltyrewarddetails, loyaltyredeemreward, loyaltyredemptiondetails) from the seeded loyalty_rewards, and the member's data (loyaltydata).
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

    /** Points earned or spent. */
    public static final class Activity {
        public LocalDate date;
        public String type;
        public String description;
        /** Negative when spent. */
        public int points;
    }

    /** A reward bought with points: "purchased", then "redeemed" once used. */
    public static final class Redemption {
        public String id;
        public String orderId;
        public JsonObject reward;
        public LocalDate date;
        public String status;
    }

    static void register(BankServer server) {
        server.register("loyaltyoffers", true, LoyaltyServices::offers);
        server.register("loyaltysaveoffer", true, LoyaltyServices::saveOffer);
        server.register("loyaltydata", true, LoyaltyServices::data);
        server.register("loyaltyofferdetails", true, LoyaltyServices::offerDetails);
        server.register("telviliastatus", true, LoyaltyServices::status);
        server.register("telviliasignup", true, LoyaltyServices::signUp);
        server.register("loyaltyactivities", true, LoyaltyServices::activities);
        server.register("loyaltyrewards", true, LoyaltyServices::rewards);
        server.register("loyaltyrewarddetails", true, LoyaltyServices::rewardDetails);
        server.register("loyaltyredeemreward", true, LoyaltyServices::redeem);
        server.register("loyaltyredemptiondetails", true, LoyaltyServices::redemptionDetails);
    }

    /**
     * A member's seeded loyalty: activities [{days_ago, type, description, points}], redemptions [{reward (an id of
     * loyalty_rewards), days_ago, status}].
     */
    static void load(Bank bank, User.Loyalty loyalty, JsonObject seed) {
        if (seed.has("activities")) {
            for (JsonElement e : seed.getAsJsonArray("activities")) {
                JsonObject o = e.getAsJsonObject();
                loyalty.activities.add(activity(LocalDate.now().minusDays(o.get("days_ago").getAsLong()),
                        o.get("type").getAsString(), o.get("description").getAsString(), o.get("points").getAsInt()));
            }
        }
        if (seed.has("redemptions")) {
            for (JsonElement e : seed.getAsJsonArray("redemptions")) {
                JsonObject o = e.getAsJsonObject();
                loyalty.redemptions.add(redemption(bank, reward(bank, o.get("reward").getAsString()),
                        LocalDate.now().minusDays(o.get("days_ago").getAsLong()), o.get("status").getAsString()));
            }
        }
    }

    /** message: what the bank knows of the user for the sign-up form: firstName, lastName, email, ssn, phone. */
    static Reply status(Call call) {
        User user = call.user();
        JsonObject m = new JsonObject();
        m.addProperty("firstName", user.firstName);
        m.addProperty("lastName", user.lastName);
        m.addProperty("email", user.loyalty == null ? user.email : user.loyalty.email);
        m.add("ssn", null);
        m.addProperty("phone", user.loyalty == null ? null : user.loyalty.phone);
        return Reply.ok(m);
    }

    /**
     * first_name, last_name, email, ssn (its last four digits), phone (ten digits): enrols the user with no points; the
     * membership is verified once the user answers the programme's e-mail.
     */
    static Reply signUp(Call call) {
        User user = call.user();
        if (user.loyalty != null) {
            return Reply.fail("You are already signed up for Buzz Points.");
        }
        call.require("first_name");
        call.require("last_name");
        String email = call.require("email");
        if (!call.require("ssn").matches("\\d{4}")) {
            return Reply.fail("Enter the last four digits of your Social Security number.");
        }
        String phone = call.require("phone");
        if (!phone.matches("\\d{10}")) {
            return Reply.fail("Enter a ten-digit mobile number.");
        }
        user.loyalty = new User.Loyalty();
        user.loyalty.email = email;
        user.loyalty.phone = phone;
        return Reply.ok("You are signed up for Buzz Points. Confirm the e-mail we sent to " + email + ".");
    }

    /** message: {activities: [{type, description, points, date}], newest first}. */
    static Reply activities(Call call) {
        List<Activity> list = new ArrayList<>(member(call).activities);
        list.sort(Comparator.comparing((Activity a) -> a.date).reversed());
        JsonArray out = new JsonArray();
        for (Activity a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("type", a.type);
            o.addProperty("description", a.description);
            o.addProperty("points", a.points);
            o.addProperty("date", DAY.format(a.date));
            out.add(o);
        }
        JsonObject m = new JsonObject();
        m.add("activities", out);
        return Reply.ok(m);
    }

    /**
     * latitude, longitude: where the user is; reward_type: ALL or one category. message: {merchant: the rewards of
     * merchants within {@link #OFFER_RADIUS_MILES}, national, charity}.
     */
    static Reply rewards(Call call) {
        member(call);
        double lat = number(call, "latitude");
        double lng = number(call, "longitude");
        String type = call.require("reward_type");
        JsonObject m = new JsonObject();
        for (String category : new String[]{"merchant", "national", "charity"}) {
            if (!type.equalsIgnoreCase("ALL") && !type.equalsIgnoreCase(category)) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : call.bank.loyaltyRewards) {
                JsonObject r = e.getAsJsonObject();
                if (category.equals(r.get("category").getAsString()) && (!r.has("latitude")
                        || LocationServices.miles(lat, lng, r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble())
                        <= OFFER_RADIUS_MILES)) {
                    list.add(rewardJson(r));
                }
            }
            m.add(category, list);
        }
        return Reply.ok(m);
    }

    /** reward_id, reward_type: message is the reward's page. */
    static Reply rewardDetails(Call call) {
        member(call);
        return Reply.ok(page(reward(call.bank, call.require("reward_id"))));
    }

    /**
     * reward_id, reward_type: buys the reward with the member's points, or refuses when they are too few. message:
     * {redeemReward: the redemption}.
     */
    static Reply redeem(Call call) {
        User.Loyalty loyalty = member(call);
        JsonObject reward = reward(call.bank, call.require("reward_id"));
        int cost = reward.get("points").getAsInt();
        if (cost > loyalty.points) {
            return Reply.fail("You need " + (cost - loyalty.points) + " more points for this reward.");
        }
        loyalty.points -= cost;
        loyalty.activities.add(activity(LocalDate.now(), "redeemed", reward.get("title").getAsString(), -cost));
        Redemption r = redemption(call.bank, reward, LocalDate.now(), "purchased");
        loyalty.redemptions.add(r);
        JsonObject m = new JsonObject();
        m.add("redeemReward", redemptionJson(r));
        return Reply.ok(m);
    }

    /** redemption_id (a redemption's, or the id of its reward: the member's latest of it): message is its page. */
    static Reply redemptionDetails(Call call) {
        String id = call.require("redemption_id");
        Redemption found = null;
        for (Redemption r : member(call).redemptions) {
            if (id.equals(r.id) || id.equals(r.reward.get("id").getAsString())) {
                found = r;
            }
        }
        if (found == null) {
            return Reply.fail("The reward was not found.");
        }
        return Reply.ok(page(found.reward) + "<p>Order " + found.orderId + ", " + found.status + " on " + DAY.format(found.date)
                + "</p>");
    }

    /** offer_id: message is the offer's page. */
    static Reply offerDetails(Call call) {
        member(call);
        JsonObject o = offer(call.bank, call.require("offer_id"));
        if (o == null) {
            return Reply.fail("The offer was not found.");
        }
        return Reply.ok("<h1>" + o.get("vendor_name").getAsString() + "</h1><p>" + o.get("title").getAsString()
                + "</p><p>Expires " + DAY.format(LocalDate.now().plusDays(o.get("expires_in_days").getAsLong())) + "</p>");
    }

    /** The member's rewards bought with points: {purchased, redeemed}. */
    private static JsonObject myRewards(User.Loyalty loyalty) {
        JsonArray purchased = new JsonArray();
        JsonArray redeemed = new JsonArray();
        for (Redemption r : loyalty.redemptions) {
            ("redeemed".equals(r.status) ? redeemed : purchased).add(redemptionJson(r));
        }
        JsonObject m = new JsonObject();
        m.add("purchased", purchased);
        m.add("redeemed", redeemed);
        return m;
    }

    private static Activity activity(LocalDate date, String type, String description, int points) {
        Activity a = new Activity();
        a.date = date;
        a.type = type;
        a.description = description;
        a.points = points;
        return a;
    }

    private static Redemption redemption(Bank bank, JsonObject reward, LocalDate date, String status) {
        Redemption r = new Redemption();
        r.id = bank.newId("RD");
        r.orderId = bank.newId("ORD");
        r.reward = reward;
        r.date = date;
        r.status = status;
        return r;
    }

    private static JsonObject redemptionJson(Redemption r) {
        JsonObject o = new JsonObject();
        o.addProperty("redemptionId", r.id);
        o.addProperty("orderId", r.orderId);
        o.addProperty("date", DAY.format(r.date));
        o.addProperty("status", r.status);
        o.add("reward", rewardJson(r.reward));
        return o;
    }

    /** A reward as the app reads it: id, type, value, description, pointsValue, title, imageUri, merchantID, merchantName, status. */
    private static JsonObject rewardJson(JsonObject seeded) {
        JsonObject o = new JsonObject();
        o.addProperty("id", seeded.get("id").getAsString());
        o.addProperty("type", seeded.get("category").getAsString());
        o.addProperty("value", seeded.get("value").getAsString());
        o.addProperty("description", seeded.get("description").getAsString());
        o.addProperty("pointsValue", seeded.get("points").getAsInt());
        o.addProperty("title", seeded.get("title").getAsString());
        o.addProperty("imageUri", "");
        o.addProperty("merchantID", seeded.has("merchant") ? seeded.get("merchant").getAsString() : "");
        o.addProperty("merchantName", seeded.has("merchant") ? seeded.get("merchant").getAsString() : "");
        o.addProperty("status", "active");
        return o;
    }

    private static String page(JsonObject reward) {
        return "<h1>" + reward.get("title").getAsString() + "</h1><p>" + reward.get("description").getAsString() + "</p><p>"
                + reward.get("points").getAsInt() + " points</p>";
    }

    private static JsonObject reward(Bank bank, String id) {
        for (JsonElement e : bank.loyaltyRewards) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new Call.Refusal("The reward was not found.");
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

    /** message: {points, myoffers: the offers the user saved, myrewards: {purchased, redeemed}}. */
    static Reply data(Call call) {
        return Reply.ok(memberData(call.bank, member(call)));
    }

    /** The member's points, saved offers (myoffers) and rewards (myrewards), as loyaltydata and loyaltylogin give them. */
    static JsonObject memberData(Bank bank, User.Loyalty loyalty) {
        JsonArray mine = new JsonArray();
        for (String id : loyalty.savedOffers) {
            JsonObject o = offer(bank, id);
            if (o != null) {
                mine.add(offerJson(o, loyalty));
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("points", loyalty.points);
        m.add("myoffers", mine);
        m.add("myrewards", myRewards(loyalty));
        return m;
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
