// Stand-in for the bank's servers: the session and device jobs' services ("what's new" campaign messages, fingerprint login, push token).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class DeviceServices {
    private DeviceServices() {
    }

    static void register(BankServer server) {
        server.register("closecampaignmessage", false, DeviceServices::closeCampaignMessage);
        server.register("updatecampaignmessageview", false, DeviceServices::updateCampaignMessageView);
        server.register("createfingerprintsession", false, DeviceServices::createFingerprintSession);
        server.register("createsessionwithfingerprint", false, DeviceServices::createSessionWithFingerprint);
    }

    /** A password login (as createsession) that also enrols the device: the reply's fingerprint_token logs its user in later. */
    static Reply createFingerprintSession(Call call) {
        Reply r = SessionServices.createSession(call);
        Bank.Device device = call.bank.device(call.get("did"), false);
        if ("200".equals(r.code) && device != null) {
            device.fingerprintToken = java.util.UUID.randomUUID().toString();
            device.fingerprintUid = device.uid;
            device.loginMethods.add("FINGERPRINTLOGIN");
            r.with("fingerprint_token", device.fingerprintToken);
        }
        return r;
    }

    /** fingerprint_token: the token this device (did) was given at enrolment. */
    static Reply createSessionWithFingerprint(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), false);
        String token = call.get("fingerprint_token");
        if (device == null || device.fingerprintToken == null || !device.fingerprintToken.equals(token)) {
            return Reply.fail("Fingerprint login is not set up on this device. Please log in with your password.");
        }
        User user = call.bank.user(device.fingerprintUid);
        Bank.Session s = SessionServices.login(call, user, device.did, "fingerprint");
        call.bank.smartTextTokens.put(s.id, s);
        return SessionServices.loggedIn(user, s);
    }

    /** The running campaigns for the marketing reply, less the messages the device closed; null when none runs. */
    static JsonArray runningCampaigns(Bank bank, Bank.Device device) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bank.campaigns) {
            JsonObject campaign = e.getAsJsonObject().deepCopy();
            if (!campaign.has("running") || !campaign.get("running").getAsBoolean()) {
                continue;
            }
            JsonArray messages = new JsonArray();
            for (JsonElement m : campaign.getAsJsonArray("marketingmessages")) {
                if (device == null || !device.closedMessages.contains(m.getAsJsonObject().get("message_id").getAsInt())) {
                    messages.add(m);
                }
            }
            campaign.add("marketingmessages", messages);
            out.add(campaign);
        }
        return out.size() == 0 ? null : out;
    }

    /** marketing_messages: [{message_id, do_not_show_again, ...}]; the device no longer gets those it closed. */
    static Reply closeCampaignMessage(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), true);
        if (device == null) {
            return Reply.fail("The device could not be identified.");
        }
        for (JsonObject m : messages(call)) {
            if (m.has("do_not_show_again") && m.get("do_not_show_again").getAsBoolean()) {
                device.closedMessages.add(m.get("message_id").getAsInt());
            }
        }
        return Reply.ok("");
    }

    /** marketing_messages: [{message_id, view_count, click_count, ...}] added to the message's counters. */
    static Reply updateCampaignMessageView(Call call) {
        for (JsonObject m : messages(call)) {
            int[] counters = call.bank.campaignCounters.computeIfAbsent(m.get("message_id").getAsInt(), id -> new int[2]);
            counters[0] += m.has("view_count") ? m.get("view_count").getAsInt() : 0;
            counters[1] += m.has("click_count") ? m.get("click_count").getAsInt() : 0;
        }
        return Reply.ok("");
    }

    private static Iterable<JsonObject> messages(Call call) {
        JsonArray list;
        try {
            list = JsonParser.parseString(call.require("marketing_messages")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Call.Refusal("The messages could not be read.");
        }
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("message_id") || !known(call.bank, m.get("message_id").getAsInt())) {
                throw new Call.Refusal("The message was not found.");
            }
            out.add(m);
        }
        return out;
    }

    private static boolean known(Bank bank, int messageId) {
        for (JsonElement c : bank.campaigns) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("marketingmessages")) {
                if (m.getAsJsonObject().get("message_id").getAsInt() == messageId) {
                    return true;
                }
            }
        }
        return false;
    }
}
