// Stand-in for the bank's servers: transfers between own accounts and accounts at other banks (a2atransfers, a2acalendar, a2aaddtransfer, a2atransferdetails, a2aupdatetransfer, a2acanceltransfer) and those external accounts (a2aaddaccount, which the add-account page posts, a2aactivateaccount, a2adeleteaccount).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class A2aServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final String[][] FREQUENCIES = {{"OneTime", "One Time"}, {"Weekly", "Weekly"}, {"Monthly", "Monthly"}};
    /** What an express transfer costs; it arrives the next day, a standard one in three. */
    public static final BigDecimal EXPRESS_FEE = new BigDecimal("5.00");

    private A2aServices() {
    }

    static void register(BankServer server) {
        server.register("a2atransfers", true, A2aServices::transfers);
        server.register("a2acalendar", true, A2aServices::calendar);
        server.register("a2aaddtransfer", true, A2aServices::addTransfer);
        server.register("a2atransferdetails", true, call -> Reply.ok(transferJson(find(call))));
        server.register("a2aupdatetransfer", true, A2aServices::updateTransfer);
        server.register("a2acanceltransfer", true, A2aServices::cancelTransfer);
        server.register("a2aaddaccount", false, A2aServices::addAccount);
        server.register("a2aactivateaccount", true, A2aServices::activateAccount);
        server.register("a2adeleteaccount", true, A2aServices::deleteAccount);
    }

    /**
     * An account at another bank from seed.json's external_accounts (number, nickname, institution, routing, type,
     * status "Active" or "Pending") or the add-account page; attributes keep institution, routing, status and the two
     * trial deposits that verify it.
     */
    static Account external(String uid, JsonObject seed) {
        Account a = new Account();
        a.number = seed.get("number").getAsString();
        a.nickname = seed.get("nickname").getAsString();
        a.idFormatted = "*" + a.number.substring(Math.max(0, a.number.length() - 4));
        a.subtype = seed.get("type").getAsString();
        a.category = "external";
        a.owner = uid;
        a.attributes = seed;
        return a;
    }

    private static String attribute(Account a, String key) {
        return a.attributes.has(key) ? a.attributes.get(key).getAsString() : null;
    }

    private static boolean active(Account a) {
        return "Active".equals(attribute(a, "status"));
    }

    /** The accounts of the user that transfers to and from other banks may use: own ones with a2a "Y", active external ones. */
    private static JsonArray accounts(Call call) {
        JsonArray list = new JsonArray();
        for (Account a : call.bank.accountsOf(call.user())) {
            if (!a.hidden && a.attributes.has("a2a") && "Y".equals(a.attributes.get("a2a").getAsString())) {
                list.add(labels(a));
            }
        }
        for (Account a : call.bank.externalAccounts) {
            if (a.owner.equals(call.user().uid) && active(a)) {
                list.add(labels(a));
            }
        }
        return list;
    }

    private static JsonObject labels(Account a) {
        boolean external = "external".equals(a.category);
        JsonObject o = new JsonObject();
        o.addProperty("nickname", a.nickname);
        o.addProperty("institution_name", external ? attribute(a, "institution") : null);
        o.addProperty("number", a.idFormatted);
        o.addProperty("account_name", a.nickname);
        o.addProperty("account_id", a.number);
        o.addProperty("accountnumber", a.number);
        o.addProperty("routingnumber", external ? attribute(a, "routing") : null);
        o.addProperty("accounttype", a.subtype);
        o.addProperty("is_external", external);
        return o;
    }

    private static JsonObject transferJson(TransferServices.Transfer t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("schedule_id", t.id);
        o.add("from_account", labels(t.from));
        o.add("to_account", labels(t.to));
        o.addProperty("amount", Account.plain(t.amount));
        o.addProperty("memo", t.description);
        o.addProperty("start_date", DAY.format(t.startDate));
        o.addProperty("execution_date", DAY.format(t.startDate.plusDays("express".equals(t.serviceType) ? 1 : 3)));
        o.addProperty("fee", t.fee == null ? null : Account.plain(t.fee));
        o.addProperty("frequency_id", t.frequency);
        o.addProperty("occurrences", t.remaining == null ? 0 : t.remaining);
        o.addProperty("service_type", t.serviceType);
        o.addProperty("confirmation_number", t.id);
        o.addProperty("status", t.failed ? "Failed" : t.done ? "Completed" : "Scheduled");
        o.addProperty("is_editable", !t.done);
        o.addProperty("is_pending", !t.done);
        return o;
    }

    /**
     * message: {from_accounts, to_accounts, frequencies, service_types, is_service_type_enabled, is_memo_enabled,
     * is_tariff_required, transfers (newest first), external_accounts}.
     */
    static Reply transfers(Call call) {
        TransferServices.runDue(call.bank, call.bank.a2aTransfers);
        JsonObject m = new JsonObject();
        m.add("from_accounts", accounts(call));
        m.add("to_accounts", accounts(call));
        JsonArray frequencies = new JsonArray();
        for (String[] f : FREQUENCIES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", f[0]);
            o.addProperty("name", f[1]);
            frequencies.add(o);
        }
        m.add("frequencies", frequencies);
        JsonArray types = new JsonArray();
        types.add("standard");
        types.add("express");
        m.add("service_types", types);
        m.addProperty("is_service_type_enabled", true);
        m.addProperty("is_memo_enabled", true);
        m.addProperty("is_tariff_required", true);
        JsonArray transfers = new JsonArray();
        for (int i = call.bank.a2aTransfers.size() - 1; i >= 0; i--) { // newest first
            if (call.bank.a2aTransfers.get(i).uid.equals(call.user().uid)) {
                transfers.add(transferJson(call.bank.a2aTransfers.get(i)));
            }
        }
        m.add("transfers", transfers);
        JsonArray externals = new JsonArray();
        for (Account a : call.bank.externalAccounts) {
            if (a.owner.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("alias", a.nickname);
                o.addProperty("accountnumber", a.number);
                o.addProperty("routingnumber", attribute(a, "routing"));
                o.addProperty("accounttype", a.subtype);
                o.addProperty("status", attribute(a, "status"));
                o.addProperty("detail", attribute(a, "institution") + " " + a.idFormatted);
                o.addProperty("is_activatable", !active(a));
                externals.add(o);
            }
        }
        m.add("external_accounts", externals);
        return Reply.ok(m);
    }

    /** message: {min_date (tomorrow: money leaves for another bank from the next day), max_date (a year on), selected_date}. */
    static Reply calendar(Call call) {
        JsonObject m = new JsonObject();
        m.addProperty("min_date", DAY.format(LocalDate.now().plusDays(1)));
        m.addProperty("max_date", DAY.format(LocalDate.now().plusYears(1)));
        m.addProperty("selected_date", DAY.format(LocalDate.now().plusDays(1)));
        return Reply.ok(m);
    }

    /**
     * from_/to_ accountnumber, is_external, routingnumber, accounttype; amount, start_date, recurring_frequency,
     * recurring_count (0: until cancelled), memo, service_type. One side is an own account, the other an active external one.
     */
    static Reply addTransfer(Call call) {
        boolean fromExternal = "true".equals(call.get("from_is_external"));
        if (fromExternal == "true".equals(call.get("to_is_external"))) {
            return Reply.fail("Choose one of your accounts here and one at another bank.");
        }
        TransferServices.Transfer t = new TransferServices.Transfer();
        t.id = call.bank.newId("AT");
        t.uid = call.user().uid;
        t.from = fromExternal ? externalAccount(call, call.require("from_accountnumber")) : call.ownAccount(call.require("from_accountnumber"));
        t.to = fromExternal ? call.ownAccount(call.require("to_accountnumber")) : externalAccount(call, call.require("to_accountnumber"));
        Reply refused = set(call, t);
        if (refused != null) {
            return refused;
        }
        call.bank.a2aTransfers.add(t);
        return Reply.ok("Your transfer of " + Account.display(t.amount) + " to " + t.to.nickname + " is scheduled for "
                + DAY.format(t.startDate) + ".").with("confirmation_number", t.id);
    }

    /** Amount, date (from tomorrow on), frequency, count, memo and service type after the bank's rules. */
    private static Reply set(Call call, TransferServices.Transfer t) {
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date = AccountServices.date(call, "start_date");
        if (date == null || !date.isAfter(LocalDate.now()) || date.isAfter(LocalDate.now().plusYears(1))) {
            return Reply.fail("Choose a start date from tomorrow to a year from now.");
        }
        String frequency = call.get("recurring_frequency") == null ? "OneTime" : call.get("recurring_frequency");
        if (!"OneTime".equals(frequency) && TransferServices.after(frequency, date) == null) {
            return Reply.fail("Choose how often the transfer repeats.");
        }
        String type = call.get("service_type") == null ? "standard" : call.get("service_type");
        if (!type.equals("standard") && !type.equals("express")) {
            return Reply.fail("Choose standard or express delivery.");
        }
        Integer count = TransferServices.count(call, "recurring_count");
        t.amount = amount;
        t.startDate = date;
        t.frequency = frequency;
        t.remaining = count == null || count <= 0 || "OneTime".equals(frequency) ? null : count;
        t.description = call.get("memo");
        t.serviceType = type;
        t.fee = type.equals("express") ? EXPRESS_FEE : BigDecimal.ZERO;
        return null;
    }

    private static TransferServices.Transfer find(Call call) {
        String id = call.require("transfer_id");
        for (TransferServices.Transfer t : call.bank.a2aTransfers) {
            if (t.id.equals(id) && t.uid.equals(call.user().uid)) {
                return t;
            }
        }
        throw new Call.Refusal("The transfer was not found.");
    }

    /** transfer_id of a scheduled transfer, and what addTransfer takes but the accounts. */
    static Reply updateTransfer(Call call) {
        TransferServices.Transfer t = TransferServices.scheduled(call, call.bank.a2aTransfers, call.require("transfer_id"));
        Reply refused = set(call, t);
        return refused != null ? refused : Reply.ok("Your transfer of " + Account.display(t.amount) + " to " + t.to.nickname + " is updated.");
    }

    /** transfer_id: a scheduled transfer (a whole series) is cancelled. */
    static Reply cancelTransfer(Call call) {
        call.bank.a2aTransfers.remove(TransferServices.scheduled(call, call.bank.a2aTransfers, call.require("transfer_id")));
        return Reply.ok("Your transfer is canceled.");
    }

    private static Account externalAccount(Call call, String number) {
        for (Account a : call.bank.externalAccounts) {
            if (a.number.equals(number) && a.owner.equals(call.user().uid)) {
                return a;
            }
        }
        throw new Call.Refusal("The account at another bank was not found.");
    }

    /**
     * What the add-account page posts with the fields the app posted to it (did: the device, whose live session it acts in)
     * and its form: nickname, institution, routingnumber (nine digits), accountnumber, accounttype. The account waits for
     * its verification; two small deposits go to it.
     */
    static Reply addAccount(Call call) {
        call.session = call.deviceSession();
        if (call.session == null) {
            return Reply.fail("Your session has expired. Please log in again.");
        }
        String routing = call.require("routingnumber");
        String number = call.require("accountnumber");
        if (!routing.matches("\\d{9}")) {
            return Reply.fail("A routing number has nine digits.");
        }
        for (Account a : call.bank.externalAccounts) {
            if (a.number.equals(number) && routing.equals(attribute(a, "routing")) && a.owner.equals(call.user().uid)) {
                return Reply.fail("This account is already added.");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("number", number);
        o.addProperty("nickname", call.get("nickname") == null ? "External " + call.require("accounttype") : call.get("nickname"));
        o.addProperty("institution", call.get("institution") == null ? "Bank " + routing : call.get("institution"));
        o.addProperty("routing", routing);
        o.addProperty("type", call.require("accounttype"));
        o.addProperty("status", "Pending");
        int seed = Math.abs((number + routing).hashCode());
        o.addProperty("deposit1", "0." + String.format(Locale.US, "%02d", 1 + seed % 49));
        o.addProperty("deposit2", "0." + String.format(Locale.US, "%02d", 50 + seed / 49 % 49));
        Account a = external(call.user().uid, o);
        for (String d : new String[]{"deposit1", "deposit2"}) {
            a.post(new Txn(call.bank.newId("T"), LocalDate.now(), "Trial deposit from First United Bank", new BigDecimal(attribute(a, d)), "credit", false));
        }
        call.bank.externalAccounts.add(a);
        return Reply.ok(a.nickname + " is added. Verify it with the two small deposits made to it.");
    }

    /** accountnumber, amount1, amount2: the two trial deposits in either order make the account active. */
    static Reply activateAccount(Call call) {
        Account a = externalAccount(call, call.require("accountnumber"));
        BigDecimal one = call.amount("amount1");
        BigDecimal two = call.amount("amount2");
        BigDecimal d1 = new BigDecimal(attribute(a, "deposit1"));
        BigDecimal d2 = new BigDecimal(attribute(a, "deposit2"));
        if (one == null || two == null || !((one.compareTo(d1) == 0 && two.compareTo(d2) == 0) || (one.compareTo(d2) == 0 && two.compareTo(d1) == 0))) {
            return Reply.fail("The amounts are not the two deposits made to " + a.nickname + ".");
        }
        a.attributes.addProperty("status", "Active");
        return Reply.ok(a.nickname + " is verified.");
    }

    /** accountnumber, routingnumber, accounttype: the account is removed with the transfers scheduled to or from it; message {account_id}. */
    static Reply deleteAccount(Call call) {
        Account a = externalAccount(call, call.require("accountnumber"));
        call.bank.externalAccounts.remove(a);
        call.bank.a2aTransfers.removeIf(t -> !t.done && (t.from == a || t.to == a));
        JsonObject m = new JsonObject();
        m.addProperty("account_id", a.number);
        return Reply.ok(m);
    }
}
