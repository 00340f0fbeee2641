// Stand-in for the bank's servers: the marketing reply and the loyaltylogin, widget_config and onboard services.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

final class AppServices {
    private AppServices() {
    }

    static void register(BankServer server) {
        server.register("loyaltylogin", true, AppServices::loyaltyLogin);
        server.register("widget_config", true, AppServices::widgetConfig);
        server.register("onboard", false, AppServices::onboard);
    }

    /**
     * GET feature_prefix?did&amp;os_version&amp;device_model&amp;score&amp;serviceversion_id: the bank's
     * feature section, languages and campaigns from the seed, plus the status of the calling
     * device (devicecount, pinsessionenabledfordevice, ...) that the app reads as its SessionStatus; the device's risk score is kept.
     */
    static JsonObject marketing(Bank bank, Map<String, String> query) {
        JsonObject m = bank.marketing.deepCopy();
        if (!m.has("appLanguages")) {
            m.add("appLanguages", new JsonArray());
        }
        for (String key : new String[]{"messages", "campaign_marketingmessages"}) {
            if (!m.has(key)) {
                m.add(key, JsonNull.INSTANCE);
            }
        }
        m.addProperty("organization_preferred_name", bank.organizationName);
        bank.riskScores.put(query.get("did"), query.get("score"));
        Bank.Device device = bank.device(query.get("did"), false);
        User user = device == null ? null : bank.user(device.uid);
        if (bank.campaigns.size() > 0) {
            m.add("campaign_marketingmessages", DeviceServices.runningCampaigns(bank, device));
        }
        int count = 0;
        if (user != null) {
            for (Bank.Device d : bank.devices.values()) {
                if (user.uid.equals(d.uid)) {
                    count++;
                }
            }
        }
        m.addProperty("devicecount", count);
        // PIN login is offered on every device; it is on for the user once they set a PIN on this device.
        m.addProperty("pinsessionenabledfordevice", true);
        m.addProperty("pinsessionenabledforuser", device != null && device.pin != null);
        if (user != null && user.lastLogin != null) {
            m.addProperty("lastlogindate4display", SessionServices.LAST_LOGIN.format(user.lastLogin));
        }
        return m;
    }

    /** message: {points, registered, verified, email, and a member's myoffers and myrewards}; a user outside the programme is not registered. */
    static Reply loyaltyLogin(Call call) {
        User user = call.user();
        JsonObject m = user.loyalty == null ? new JsonObject() : LoyaltyServices.memberData(call.bank, user.loyalty);
        m.addProperty("points", user.loyalty == null ? 0 : user.loyalty.points);
        m.addProperty("registered", user.loyalty != null);
        m.addProperty("verified", user.loyalty != null && user.loyalty.verified);
        m.addProperty("email", user.loyalty == null ? user.email : user.loyalty.email);
        return Reply.ok(m);
    }

    /** message: {data: values the widgets may ask for, widget_sections: the bank's layout from the seed}. */
    static Reply widgetConfig(Call call) {
        User user = call.user();
        JsonObject data = new JsonObject();
        data.addProperty("firstname", user.firstName);
        data.addProperty("lastname", user.lastName);
        data.addProperty("session", call.session.id);
        data.addProperty("org", call.bank.org);
        JsonObject m = new JsonObject();
        m.add("data", data);
        m.add("widget_sections", call.bank.widgetSections.deepCopy());
        return Reply.ok(m);
    }

    /** Springboard "onboard" before login: a device (did) gets the bank's welcome once; once seen there is none for it. */
    static Reply onboard(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), true);
        if (device == null) {
            return Reply.fail("The device could not be identified.");
        }
        if (device.onboarded) {
            return Reply.fail("You have already seen the welcome on this device.");
        }
        device.onboarded = true;
        return Reply.ok("");
    }
}
