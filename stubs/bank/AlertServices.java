// Stand-in for the bank's servers: account, security, bill pay and card alerts (alertsallcontent, alertsettings) and their
// delivery (alertscontactinfo, savealertemail, confirmalertphonenumber, deletealertphonenumber, togglealertdelivery).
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
        server.register("savealertemail", true, AlertServices::saveEmail);
        server.register("confirmalertphonenumber", true, AlertServices::confirmPhone);
        server.register("deletealertphonenumber", true, AlertServices::deletePhone);
        server.register("togglealertdelivery", true, AlertServices::toggleDelivery);
    }

    /** Where a user's alerts are delivered: two email addresses, two mobile numbers ("" when none), and push on or off. */
    public static final class Contacts {
        public final String[] emails = {"", ""};
        public final String[] phones = {"", ""};
        public boolean push = true;
    }

    /** The user's delivery contacts; at first the primary email is the user's own. */
    public static Contacts contacts(Bank bank, User user) {
        return bank.alertContacts.computeIfAbsent(user.uid.toLowerCase(Locale.US), uid -> {
            Contacts c = new Contacts();
            c.emails[0] = user.email;
            return c;
        });
    }

    /** message: {alerts_email_addresses: [primary, secondary], alerts_phone_numbers: [primary, secondary]} ("" when none). */
    static Reply contactInfo(Call call) {
        Contacts contacts = contacts(call.bank, call.user());
        JsonObject m = new JsonObject();
        m.add("alerts_email_addresses", Reply.GSON.toJsonTree(contacts.emails));
        m.add("alerts_phone_numbers", Reply.GSON.toJsonTree(contacts.phones));
        return Reply.ok(m);
    }

    /** email_address1 (required) and email_address2 (may be empty): the addresses alerts are emailed to. */
    static Reply saveEmail(Call call) {
        String primary = call.require("email_address1");
        String secondary = call.get("email_address2") == null ? "" : call.get("email_address2");
        for (String address : new String[] {primary, secondary}) {
            if (!address.isEmpty() && !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Reply.fail(address + " is not a valid email address.");
            }
        }
        Contacts contacts = contacts(call.bank, call.user());
        contacts.emails[0] = primary;
        contacts.emails[1] = secondary;
        return Reply.ok("Your alert email addresses were saved.");
    }

    /** phone_number (10 digits, formatting allowed) and position (1 or 2): the mobile number alerts are texted to. */
    static Reply confirmPhone(Call call) {
        int position = position(call);
        String digits = call.require("phone_number").replaceAll("[\\s().+-]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (!digits.matches("\\d{10}")) {
            return Reply.fail("Enter a 10-digit mobile number.");
        }
        String number = digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
        Contacts contacts = contacts(call.bank, call.user());
        if (number.equals(contacts.phones[2 - position])) {
            return Reply.fail("This number already receives your alerts.");
        }
        contacts.phones[position - 1] = number;
        return Reply.ok(number + " will receive your text alerts.");
    }

    /** phone_number and position (1 or 2): the number at that position stops receiving alerts. */
    static Reply deletePhone(Call call) {
        int position = position(call);
        Contacts contacts = contacts(call.bank, call.user());
        String number = contacts.phones[position - 1];
        if (number.isEmpty() || !number.replaceAll("\\D", "").equals(call.require("phone_number").replaceAll("\\D", ""))) {
            return Reply.fail("This number does not receive your alerts.");
        }
        contacts.phones[position - 1] = "";
        return Reply.ok(number + " no longer receives your text alerts.");
    }

    private static int position(Call call) {
        String position = call.require("position");
        if (!position.equals("1") && !position.equals("2")) {
            throw new Call.Refusal("Invalid position: " + position);
        }
        return Integer.parseInt(position);
    }

    /** delivery_channel (push) and is_enabled: the user's push alerts on or off. */
    static Reply toggleDelivery(Call call) {
        if (!"push".equals(call.require("delivery_channel"))) {
            return Reply.fail("This delivery method cannot be turned on or off.");
        }
        boolean on = Boolean.parseBoolean(call.require("is_enabled"));
        contacts(call.bank, call.user()).push = on;
        return Reply.ok("Push alerts are turned " + (on ? "on." : "off."));
    }

    /**
     * alert_type (account, security, billpay, card) and, for account alerts, account_number: message {groups, alerts: [the
     * seeded alerts of that type as the user has set them, account alerts with account_number]}. Bill pay alerts are grouped
     * by their seeded "group"; card alerts by card (group with card_number_ending), then by "group" (parent_id), each
     * card's alerts with its card number as account_number.
     */
    static Reply alerts(Call call) {
        String type = call.require("alert_type");
        JsonArray seeded = call.bank.alerts.has(type) ? call.bank.alerts.getAsJsonArray(type) : new JsonArray();
        JsonArray groups = new JsonArray();
        JsonArray list = new JsonArray();
        if (type.equals("card")) {
            int base = 0;
            for (JsonObject card : CardServices.cards(call.bank, call.user())) {
                base += 100;
                String number = card.get("cardnumber").getAsString();
                groups.add(group(base, card.get("cardIDFormatted").getAsString(), null));
                groups.get(groups.size() - 1).getAsJsonObject().addProperty("card_number_ending", number.substring(number.length() - 4));
                addGrouped(call, seeded, number, base, groups, list);
            }
        } else if (type.equals("billpay")) {
            addGrouped(call, seeded, null, 0, groups, list);
        } else {
            Account account = type.equals("account") ? alertsAccount(call) : null;
            for (JsonElement e : seeded) {
                list.add(current(call, e.getAsJsonObject(), account == null ? "" : account.number));
            }
        }
        JsonObject m = new JsonObject();
        m.add("groups", groups);
        m.add("alerts", list);
        return Reply.ok(m);
    }

    /** Adds a group (group_id base + n) for each seeded "group" name, under the parent (when not 0), and its alerts. */
    private static void addGrouped(Call call, JsonArray seeded, String scope, int parent, JsonArray groups, JsonArray list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement e : seeded) {
            JsonObject alert = current(call, e.getAsJsonObject(), scope == null ? "" : scope);
            String name = alert.remove("group").getAsString();
            if (!names.contains(name)) {
                names.add(name);
                groups.add(group(parent + names.size(), name, parent == 0 ? null : String.valueOf(parent)));
            }
            alert.addProperty("group_id", parent + names.indexOf(name) + 1);
            list.add(alert);
        }
    }

    private static JsonObject group(int id, String name, String parent) {
        JsonObject g = new JsonObject();
        g.addProperty("group_id", id);
        g.addProperty("name", name);
        g.addProperty("parent_id", parent);
        return g;
    }

    /**
     * alert_id, account_number (account alerts; the card number of card alerts), the channel flags email_enabled,
     * phone_enabled and push_notification_enabled ("true"/"false"), and the value the alert takes: threshold_dollar_amount,
     * integer_threshold (a day of the month) or time_of_day (HH:mm) with time_zone: saved for the user.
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
        String scope = "";
        if (type.equals("account")) {
            scope = alertsAccount(call).number;
        } else if (type.equals("card")) {
            scope = call.require("account_number");
            if (CardServices.card(call.bank, call.user(), scope) == null) {
                return Reply.fail("The card was not found.");
            }
        }
        JsonObject now = current(call, seeded, scope);
        JsonObject saved = new JsonObject();
        for (String[] channel : CHANNELS) {
            boolean on = "true".equalsIgnoreCase(call.get(channel[0]));
            if (now.has(channel[1]) && now.get(channel[1]).getAsBoolean() && on != now.get(channel[0]).getAsBoolean()) {
                return Reply.fail("This delivery method cannot be changed for this alert.");
            }
            saved.addProperty(channel[0], on);
        }
        if (allows(seeded, "allow_threshold")) {
            if (call.amount("threshold_dollar_amount") == null || call.amount("threshold_dollar_amount").signum() < 0) {
                return Reply.fail("Enter an amount for this alert.");
            }
            saved.addProperty("threshold_dollar_amount", Account.plain(call.amount("threshold_dollar_amount")));
        }
        if (allows(seeded, "allow_integer_threshold")) {
            String day = call.require("integer_threshold");
            if (!day.matches("\\d{1,2}") || Integer.parseInt(day) < 1 || Integer.parseInt(day) > 31) {
                return Reply.fail("Choose a day of the month.");
            }
            saved.addProperty("integer_threshold", day);
        }
        if (allows(seeded, "allow_time_of_day")) {
            String time = call.require("time_of_day");
            if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                return Reply.fail("Choose a time of day.");
            }
            saved.addProperty("time_of_day", time);
            if (call.get("time_zone") != null) {
                saved.addProperty("time_zone", call.get("time_zone"));
            }
        }
        call.bank.alertSettings.put(key(call, seeded, scope), saved);
        return Reply.ok("Your alert was saved.");
    }

    private static boolean allows(JsonObject seeded, String flag) {
        return seeded.has(flag) && seeded.get(flag).getAsBoolean();
    }

    /** The seeded alert with the user's saved settings over it (scope: the account or card number of its alerts, else ""). */
    private static JsonObject current(Call call, JsonObject seeded, String scope) {
        JsonObject o = seeded.deepCopy();
        for (String[] channel : CHANNELS) {
            if (!o.has(channel[0])) {
                o.addProperty(channel[0], false);
            }
        }
        JsonObject saved = call.bank.alertSettings.get(key(call, seeded, scope));
        if (saved != null) {
            for (String k : saved.keySet()) {
                o.add(k, saved.get(k));
            }
        }
        if (!scope.isEmpty()) {
            o.addProperty("account_number", scope);
        }
        return o;
    }

    private static String key(Call call, JsonObject seeded, String scope) {
        return call.user().uid.toLowerCase(Locale.US) + "/" + scope + "/" + seeded.get("alert_id").getAsString();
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
