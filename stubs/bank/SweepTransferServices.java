// Stand-in for the bank's servers: smart (sweep) transfers that keep an account's balance at a target (getsweeptransfers, addsweeptransfer, updatesweeptransfer, deletesweeptransfer).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

public final class SweepTransferServices {

    /** A rule: when the monitored account's balance falls below (or rises above) the target, money moves to bring it back. */
    public static final class Sweep {
        public String id;
        public String uid;
        public Account monitor;
        public Account transfer;
        public BigDecimal target;
        /** "available" or "current". */
        public String balanceType;
        /** "below" (money comes in from the transfer account) or "above" (the excess goes out to it). */
        public String condition;
        public String description;
    }

    private static final String[][] BALANCE_TYPES = {{"available", "Available balance"}, {"current", "Current balance"}};
    private static final String[][] CONDITIONS = {{"below", "Falls below"}, {"above", "Rises above"}};

    private SweepTransferServices() {
    }

    static void register(BankServer server) {
        server.register("getsweeptransfers", true, SweepTransferServices::list);
        server.register("addsweeptransfer", true, SweepTransferServices::save);
        server.register("updatesweeptransfer", true, SweepTransferServices::save);
        server.register("deletesweeptransfer", true, SweepTransferServices::delete);
    }

    /** message: {condition_options, balance_type_options, schedules}: the user's rules, each swept first. */
    static Reply list(Call call) {
        JsonObject m = new JsonObject();
        m.add("condition_options", options(CONDITIONS));
        m.add("balance_type_options", options(BALANCE_TYPES));
        JsonArray schedules = new JsonArray();
        for (Sweep s : call.bank.sweeps) {
            if (!s.uid.equals(call.user().uid)) {
                continue;
            }
            sweep(call.bank, s);
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("monitor_accountnumber", s.monitor.number);
            o.addProperty("monitor_accountIDFormatted", s.monitor.idFormatted);
            o.addProperty("transfer_accountnumber", s.transfer.number);
            o.addProperty("transfer_accountIDFormatted", s.transfer.idFormatted);
            o.addProperty("target_amount4calculation", Account.plain(s.target));
            o.addProperty("balance_type", s.balanceType);
            o.addProperty("monitor_balance_condition", s.condition);
            o.addProperty("description", s.description);
            o.addProperty("allowable_actions", "EDIT,DELETE");
            schedules.add(o);
        }
        m.add("schedules", schedules);
        return Reply.ok(m);
    }

    private static JsonArray options(String[][] pairs) {
        JsonArray a = new JsonArray();
        for (String[] p : pairs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("name", p[1]);
            a.add(o);
        }
        return a;
    }

    /**
     * monitor_accountnumber, transfer_accountnumber, target_amount, balance_type, monitor_balance_condition, description,
     * and for an update transfer_id. Both accounts must be the user's, allow smart transfers and differ; the rule sweeps at once.
     */
    static Reply save(Call call) {
        Sweep s = new Sweep();
        String id = call.get("transfer_id");
        if (id != null) {
            s = find(call, id);
        }
        Account monitor = call.ownAccount(call.require("monitor_accountnumber"));
        Account transfer = call.ownAccount(call.require("transfer_accountnumber"));
        BigDecimal target = call.amount("target_amount");
        if (monitor == transfer) {
            return Reply.fail("Choose two different accounts.");
        }
        if (!"Y".equals(attribute(monitor)) || !"Y".equals(attribute(transfer))) {
            return Reply.fail("Smart transfers are not offered for these accounts.");
        }
        if (target == null || target.signum() < 0) {
            return Reply.fail("Enter a target amount.");
        }
        if (name(BALANCE_TYPES, call.get("balance_type")) == null || name(CONDITIONS, call.get("monitor_balance_condition")) == null) {
            return Reply.fail("Choose a balance type and a condition.");
        }
        s.monitor = monitor;
        s.transfer = transfer;
        s.target = target;
        s.balanceType = call.get("balance_type");
        s.condition = call.get("monitor_balance_condition");
        s.description = call.get("description");
        if (id == null) {
            s.id = call.bank.newId("SW");
            s.uid = call.user().uid;
            call.bank.sweeps.add(s);
        }
        sweep(call.bank, s);
        return Reply.ok("Your smart transfer is " + (id == null ? "set up." : "updated."));
    }

    /** transfer_id. */
    static Reply delete(Call call) {
        call.bank.sweeps.remove(find(call, call.require("transfer_id")));
        return Reply.ok("Your smart transfer is deleted.");
    }

    private static Sweep find(Call call, String id) {
        for (Sweep s : call.bank.sweeps) {
            if (s.id.equals(id) && s.uid.equals(call.user().uid)) {
                return s;
            }
        }
        throw new Call.Refusal("The smart transfer was not found.");
    }

    private static String attribute(Account a) {
        return a.attributes.has("sweep_transfers") ? a.attributes.get("sweep_transfers").getAsString() : null;
    }

    private static String name(String[][] pairs, String id) {
        for (String[] p : pairs) {
            if (p[0].equals(id)) {
                return p[1];
            }
        }
        return null;
    }

    /** Brings the monitored balance back to the target when the condition holds, as far as the money allows. */
    static void sweep(Bank bank, Sweep s) {
        BigDecimal balance = "current".equals(s.balanceType) ? s.monitor.balance : s.monitor.available();
        BigDecimal gap = s.target.subtract(balance);
        boolean in = "below".equals(s.condition) && gap.signum() > 0;
        boolean out = "above".equals(s.condition) && gap.signum() < 0;
        Account from = in ? s.transfer : s.monitor;
        Account to = in ? s.monitor : s.transfer;
        BigDecimal amount = gap.abs().min(from.available());
        if ((in || out) && amount.signum() > 0) {
            from.post(new Txn(bank.newId("T"), LocalDate.now(), "Smart transfer to " + to.nickname, amount.negate(), "debit", false));
            to.post(new Txn(bank.newId("T"), LocalDate.now(), "Smart transfer from " + from.nickname, amount, "credit", false));
        }
    }
}
