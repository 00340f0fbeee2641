// Stand-in for the bank's servers: transfers between a user's own accounts (transfers, createtransfer, getsweeptransfers).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class TransferServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** One transfer the user made or scheduled. */
    static final class Transfer {
        String id;
        String uid;
        Account from;
        Account to;
        BigDecimal amount;
        LocalDate startDate;
        String frequency;
        String description;
        /** Booked: it moved the money; otherwise it waits for its date. */
        boolean done;
    }

    private TransferServices() {
    }

    static void register(BankServer server) {
        server.register("transfers", true, TransferServices::transfers);
        server.register("createtransfer", true, TransferServices::createTransfer);
        server.register("getsweeptransfers", true, TransferServices::sweepTransfers);
    }

    /** message: {scheduled_transfers, historical_transfers}: the user's transfers, newest first. */
    static Reply transfers(Call call) {
        JsonArray scheduled = new JsonArray();
        JsonArray history = new JsonArray();
        List<Transfer> mine = new ArrayList<>();
        for (Transfer t : call.bank.transfers) {
            if (t.uid.equals(call.user().uid)) {
                mine.add(0, t);
            }
        }
        for (Transfer t : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("schedule_id", t.id);
            o.addProperty("id", t.id);
            o.addProperty("amount", Account.plain(t.amount));
            o.addProperty("from_account_id", t.from.number);
            o.addProperty("to_account_id", t.to.number);
            o.addProperty("from_account_formatted", t.from.idFormatted);
            o.addProperty("to_account_formatted", t.to.idFormatted);
            o.addProperty("status", t.done ? "Completed" : "Scheduled");
            o.addProperty("is_pending", !t.done);
            o.addProperty("can_edit", false);
            o.addProperty("can_delete", false);
            o.addProperty("is_recurring", false);
            o.addProperty("start_date", DAY.format(t.startDate));
            o.addProperty("description", t.description);
            (t.done ? history : scheduled).add(o);
        }
        JsonObject m = new JsonObject();
        m.add("scheduled_transfers", scheduled);
        m.add("historical_transfers", history);
        return Reply.ok(m);
    }

    /**
     * accountnumber_from, accountnumber_to, amount, recurring_start_date (MM/dd/yyyy), description. A transfer
     * dated today or earlier moves the money at once; a later one is kept as scheduled.
     */
    static Reply createTransfer(Call call) {
        Account from = call.ownAccount(call.require("accountnumber_from"));
        Account to = call.ownAccount(call.require("accountnumber_to"));
        BigDecimal amount = call.amount("amount");
        if (from == to) {
            return Reply.fail("Choose two different accounts.");
        }
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date = AccountServices.date(call, "recurring_start_date");
        Transfer t = new Transfer();
        t.id = call.bank.newId("TR");
        t.uid = call.user().uid;
        t.from = from;
        t.to = to;
        t.amount = amount;
        t.startDate = date == null ? LocalDate.now() : date;
        t.frequency = call.get("recurring_frequency");
        t.description = call.get("description");
        if (!t.startDate.isAfter(LocalDate.now())) {
            if (from.available().compareTo(amount) < 0) {
                return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
            }
            String memo = t.description == null || t.description.isEmpty() ? "" : ": " + t.description;
            from.post(new Txn(call.bank.newId("T"), t.startDate, "Transfer to " + to.nickname + memo, amount.negate(), "debit", false));
            to.post(new Txn(call.bank.newId("T"), t.startDate, "Transfer from " + from.nickname + memo, amount, "credit", false));
            t.done = true;
        }
        call.bank.transfers.add(t);
        return Reply.ok("").with("confirmation_number", t.id);
    }

    /** No balance-triggered (sweep) transfers are set up here: the options and an empty list. */
    static Reply sweepTransfers(Call call) {
        JsonObject m = new JsonObject();
        m.add("condition_options", new JsonArray());
        m.add("balance_type_options", new JsonArray());
        m.add("schedules", new JsonArray());
        return Reply.ok(m);
    }
}
