// Stand-in for the bank's servers: the Personalize services (start screen and account order preferences, login type, PIN login off, text banking).
package bank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class PersonalizeServices {
    private PersonalizeServices() {
    }

    /** A user's text banking: two phones, each active or not, the account balance texts report and the one transfers come from. */
    public static final class TextBanking {
        public String phone1 = "";
        public String phone2 = "";
        public boolean active1;
        public boolean active2;
        public String primaryAccount;
        public String fromAccount;
    }

    static void register(BankServer server) {
        server.register("updatecustomerpreference", true, PersonalizeServices::preference);
        server.register("security", true, PersonalizeServices::security);
        server.register("verifypassword", true, PersonalizeServices::verifyPassword);
        server.register("updatetextbankingsettings", true, PersonalizeServices::textBanking);
    }

    /** The accounts reply carries the user's text banking settings beside the account list. */
    static Reply withTextBanking(Reply reply, Call call) {
        TextBanking t = call.bank.textBanking.computeIfAbsent(call.user().uid, uid -> new TextBanking());
        reply.with("phone_number1", t.phone1).with("activate_phone1", t.active1).with("phone_number2", t.phone2)
                .with("activate_phone2", t.active2);
        return t.primaryAccount == null ? reply : reply.with("primary_account_number", t.primaryAccount)
                .with("from_account_number", t.fromAccount == null ? "" : t.fromAccount);
    }

    /**
     * Changes what the call names: phone_number1/2 with activate_phone1/2 (a number of 10 digits, or empty to turn that
     * phone off), primary_account_number and from_account_number (the user's accounts, not the same one).
     */
    static Reply textBanking(Call call) {
        User user = call.user();
        TextBanking t = call.bank.textBanking.computeIfAbsent(user.uid, uid -> new TextBanking());
        for (String phone : new String[]{call.get("phone_number1"), call.get("phone_number2")}) {
            if (phone != null && !phone.isEmpty() && !phone.replaceAll("\\D", "").matches("\\d{10}")) {
                return Reply.fail("Enter a phone number of 10 digits.");
            }
        }
        String primary = call.get("primary_account_number");
        String from = call.get("from_account_number");
        if ((primary != null && !user.accounts.contains(primary)) || (from != null && !user.accounts.contains(from))
                || (primary != null && primary.equals(from))) {
            return Reply.fail("Choose two different accounts of yours.");
        }
        if (call.get("phone_number1") != null) {
            t.phone1 = call.get("phone_number1").replaceAll("\\D", "");
            t.active1 = Boolean.parseBoolean(call.get("activate_phone1")) && !t.phone1.isEmpty();
        }
        if (call.get("phone_number2") != null) {
            t.phone2 = call.get("phone_number2").replaceAll("\\D", "");
            t.active2 = Boolean.parseBoolean(call.get("activate_phone2")) && !t.phone2.isEmpty();
        }
        t.primaryAccount = primary != null ? primary : t.primaryAccount;
        t.fromAccount = from != null ? from : t.fromAccount;
        return Reply.ok("Your text banking settings were saved.");
    }

    /**
     * login_type (e.g. AUTOLOGIN) and use_password ("true" turns it on, "false" returns to the password): first answered
     * with an e-form (203) that asks for the password, then, with its answer (password), checked. Automatic login on gives
     * the device a token (top-level token) that opens SmartText sessions (createsmarttextsession) until a session opened
     * with it is logged out; any other change takes the device's tokens back.
     */
    static Reply verifyPassword(Call call) {
        User user = call.user();
        String type = call.require("login_type");
        if (call.get("password") == null && !"cancel".equals(call.get("button_id"))) {
            return EformServices.form(call, "Verify your password", "Enter your password to change how you log in.",
                    EformServices.question("password", "PASSWORD", "Password", true), EformServices.button("verify", 1, "Verify", true),
                    EformServices.button("cancel", 3, "Cancel", false));
        }
        if ("cancel".equals(call.get("button_id"))) {
            return Reply.fail("Your login type was not changed.");
        }
        if (!call.get("password").equals(user.password)) {
            return Reply.fail("The password you entered is incorrect.");
        }
        String did = call.get("did");
        call.bank.smartTextTokens.values().removeIf(t -> "autologin".equals(t.kind) && t.uid.equals(user.uid) && did != null && did.equals(t.did));
        if (type.equals("AUTOLOGIN") && Boolean.parseBoolean(call.get("use_password"))) {
            Bank.Session grant = new Bank.Session();
            grant.id = grant.token = java.util.UUID.randomUUID().toString().replace("-", "");
            grant.uid = user.uid;
            grant.did = did;
            grant.kind = "autologin";
            grant.created = grant.lastSeen = System.currentTimeMillis();
            call.bank.smartTextTokens.put(grant.id, grant);
            return Reply.ok("Automatic login is on for this device.").with("token", grant.id);
        }
        return Reply.ok(type.equals("AUTOLOGIN") ? "Automatic login is off." : "Your login type was changed.");
    }

    /** The preferences a user saved (valuetype to value, e.g. STARTSCREEN to "transfers"), by lower-case uid. */
    static Map<String, String> preferences(Bank bank, User user) {
        return bank.customerPreferences.computeIfAbsent(user.uid.toLowerCase(java.util.Locale.US), uid -> new HashMap<>());
    }

    /** valuetype STARTSCREEN (value: the screen's key) or ACCOUNTORDER (value: the user's account numbers in their new order, comma separated; those not named follow). */
    static Reply preference(Call call) {
        User user = call.user();
        String type = call.require("valuetype");
        String value = call.require("value");
        if (type.equals("STARTSCREEN")) {
            preferences(call.bank, user).put(type, value);
            return Reply.ok("Your start screen was saved.");
        }
        if (type.equals("ACCOUNTORDER")) {
            List<String> order = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(value.split(","))));
            if (order.size() != value.split(",").length || !user.accounts.containsAll(order)) {
                return Reply.fail("The account order must name each of your accounts once.");
            }
            user.accounts.removeAll(order); // the accounts not named (hidden ones) follow in their order
            user.accounts.addAll(0, order);
            preferences(call.bank, user).put(type, value);
            return Reply.ok("Your accounts were reordered.");
        }
        return Reply.fail("Unknown preference " + type + ".");
    }

    /** PIN login off on the calling device: its PIN is forgotten. */
    static Reply security(Call call) {
        Bank.Device device = call.bank.device(call.get("did"), false);
        if (device == null || device.pin == null) {
            return Reply.fail("PIN login is not on for this device.");
        }
        device.pin = null;
        return Reply.ok("PIN login is off.");
    }
}
