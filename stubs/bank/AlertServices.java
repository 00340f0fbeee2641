// Stand-in for the bank's servers: alerts and their delivery (alertscontactinfo, alertsallcontent, alertsettings).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class AlertServices {
    /** The delivery channel flags an alert carries, each with its read-only flag. */
    private static final String[][] CHANNELS = {
            {"email_enabled", "email_readonly"}, {"phone_enabled", "sms_readonly"},
            {"push_notification_enabled", "push_notification_readonly"}};

    private AlertServices() {
    }

    static void register(BankServer server) {
        server.register("alertscontactinfo", true, AlertServices::contactInfo);
        server.register("alertsallcontent", true, AlertServices::alerts);
        server.register("alertsettings", true, AlertServices::save);
    }

    /** message: {alerts_email_addresses: [primary, secondary], alerts_phone_numbers: [primary, secondary]} ("" when none). */
    static Reply contactInfo(Call call) {
        User user = call.user();
        JsonArray emails = new JsonArray();
        emails.add(user.email);
        emails.add("");
        JsonArray phones = new JsonArray();
        phones.add("");
        phones.add("");
        JsonObject m = new JsonObject();
        m.add("alerts_email_addresses", emails);
        m.add("alerts_phone_numbers", phones);
        return Reply.ok(m);
    }

    /**
     * alert_type (account, security, billpay, card) and, for account alerts, account_number: message {groups: [], alerts:
     * [the seeded alerts of that type as the user has set them, account alerts with account_number]}.
     */
    static Reply alerts(Call call) {
        String type = call.require("alert_type");
        Account account = null;
        if (type.equals("account")) {
            account = alertsAccount(call);
        }
        JsonArray list = new JsonArray();
        if (call.bank.alerts.has(type)) {
            for (JsonElement e : call.bank.alerts.getAsJsonArray(type)) {
                list.add(current(call, e.getAsJsonObject(), account));
            }
        }
        JsonObject m = new JsonObject();
        m.add("groups", new JsonArray());
        m.add("alerts", list);
        return Reply.ok(m);
    }

    /**
     * alert_id, account_number (account alerts), the channel flags email_enabled, phone_enabled and
     * push_notification_enabled ("true"/"false"), and threshold_dollar_amount when the alert takes one: saved for the user.
     */
    static Reply save(Call call) {
        String id = call.require("alert_id");
        String type = null;
        JsonObject seeded = null;
        for (String t : call.bank.alerts.keySet()) {
            for (JsonElement e : call.bank.alerts.getAsJsonArray(t)) {
                if (e.getAsJsonObject().get("alert_id").getAsString().equals(id)) {
                    type = t;
                    seeded = e.getAsJsonObject();
                }
            }
        }
        if (seeded == null) {
            return Reply.fail("The alert was not found.");
        }
        Account account = type.equals("account") ? alertsAccount(call) : null;
        JsonObject now = current(call, seeded, account);
        JsonObject saved = new JsonObject();
        for (String[] channel : CHANNELS) {
            boolean on = "true".equalsIgnoreCase(call.get(channel[0]));
            if (now.has(channel[1]) && now.get(channel[1]).getAsBoolean() && on != now.get(channel[0]).getAsBoolean()) {
                return Reply.fail("This delivery method cannot be changed for this alert.");
            }
            saved.addProperty(channel[0], on);
        }
        if (seeded.has("allow_threshold") && seeded.get("allow_threshold").getAsBoolean()) {
            if (call.amount("threshold_dollar_amount") == null || call.amount("threshold_dollar_amount").signum() < 0) {
                return Reply.fail("Enter an amount for this alert.");
            }
            saved.addProperty("threshold_dollar_amount", Account.plain(call.amount("threshold_dollar_amount")));
        }
        call.bank.alertSettings.put(key(call, seeded, account), saved);
        return Reply.ok("Your alert was saved.");
    }

    /** The seeded alert with the user's saved settings over it (and the account's number). */
    private static JsonObject current(Call call, JsonObject seeded, Account account) {
        JsonObject o = seeded.deepCopy();
        for (String[] channel : CHANNELS) {
            if (!o.has(channel[0])) {
                o.addProperty(channel[0], false);
            }
        }
        JsonObject saved = call.bank.alertSettings.get(key(call, seeded, account));
        if (saved != null) {
            for (String k : saved.keySet()) {
                o.add(k, saved.get(k));
            }
        }
        if (account != null) {
            o.addProperty("account_number", account.number);
        }
        return o;
    }

    private static String key(Call call, JsonObject seeded, Account account) {
        return call.user().uid.toLowerCase(Locale.US) + "/" + (account == null ? "" : account.number) + "/"
                + seeded.get("alert_id").getAsString();
    }

    /** The account of account_number, if the user's and open to alerts (its alerts attribute "Y"). */
    private static Account alertsAccount(Call call) {
        Account account = call.ownAccount(call.require("account_number"));
        if (!account.attributes.has("alerts") || !"Y".equals(account.attributes.get("alerts").getAsString())) {
            throw new Call.Refusal("This account cannot have alerts.");
        }
        return account;
    }
}
