// Stand-in for the bank's servers: transfers between a user's own accounts, one-time, scheduled and recurring (transfers, createtransfer, transfer_update, deletefuturetransfer).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TransferServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** One transfer the user made or scheduled; a recurring one is a schedule whose occurrences are booked as their own. */
    public static final class Transfer {
        public String id;
        public String uid;
        public Account from;
        public Account to;
        public BigDecimal amount;
        /** The date it moves money next (or moved it, once done). */
        public LocalDate startDate;
        /** "OneTime" or a repeating frequency of {@link #after}. */
        public String frequency;
        /** Occurrences left of a recurring one; null: until the end date or until cancelled. */
        public Integer remaining;
        public LocalDate endDate;
        public String description;
        /** Booked: it moved the money (or failed to); otherwise it waits for its date. */
        public boolean done;
        public boolean failed;
        /** Of a transfer to or from another bank: "standard" or "express", and the fee. */
        public String serviceType;
        public BigDecimal fee;
    }

    private TransferServices() {
    }

    static void register(BankServer server) {
        server.register("transfers", true, TransferServices::transfers);
        server.register("createtransfer", true, TransferServices::createTransfer);
        server.register("transfer_update", true, TransferServices::update);
        server.register("deletefuturetransfer", true, TransferServices::delete);
    }

    /** The date after this one of a repeating frequency; null for OneTime or a frequency not known here. */
    static LocalDate after(String frequency, LocalDate date) {
        switch (frequency == null ? "" : frequency) {
            case "Weekly": return date.plusWeeks(1);
            case "BiWeekly": return date.plusWeeks(2);
            case "Monthly": return date.plusMonths(1);
            case "Quarterly": return date.plusMonths(3);
            case "Yearly": return date.plusYears(1);
            default: return null;
        }
    }

    /** The frequency (null: OneTime) when it is OneTime or the account offers it (its transferfrequencyoptions), else a refusal. */
    static String offered(Account from, String frequency) {
        String f = frequency == null ? "OneTime" : frequency;
        if (f.equals("OneTime")) {
            return f;
        }
        if (from.attributes.has("transferfrequencyoptions")) {
            for (com.google.gson.JsonElement o : from.attributes.getAsJsonArray("transferfrequencyoptions")) {
                if (f.equals(o.getAsJsonObject().get("name").getAsString())) {
                    return f;
                }
            }
        }
        throw new Call.Refusal("Transfers from " + from.nickname + " cannot be made " + f + ".");
    }

    /** The count of a recurrence ("1,000" as the app formats it), or null. */
    static Integer count(Call call, String key) {
        BigDecimal n = call.amount(key);
        return n == null ? null : n.intValue();
    }

    /**
     * Books what is due by today in the list: one-time transfers, and each due occurrence of a recurring one as its own
     * record. One fails when the bank's from account lacks the money (what an account at another bank holds is not known here).
     */
    static void runDue(Bank bank, List<Transfer> list) {
        for (Transfer s : new ArrayList<>(list)) {
            while (!s.done && !s.startDate.isAfter(LocalDate.now()) && list.contains(s)) {
                Transfer t = s;
                if (after(s.frequency, s.startDate) != null) {
                    t = new Transfer();
                    t.id = bank.newId("TR");
                    t.uid = s.uid;
                    t.from = s.from;
                    t.to = s.to;
                    t.amount = s.amount;
                    t.startDate = s.startDate;
                    t.frequency = "OneTime";
                    t.description = s.description;
                    t.serviceType = s.serviceType;
                    t.fee = s.fee;
                    list.add(t);
                    skip(list, s);
                }
                t.done = true;
                t.failed = bank.accounts.containsValue(t.from) && t.from.available().compareTo(t.amount) < 0;
                if (!t.failed) {
                    String memo = t.description == null || t.description.isEmpty() ? "" : ": " + t.description;
                    t.from.post(new Txn(bank.newId("T"), t.startDate, "Transfer to " + t.to.nickname + memo, t.amount.negate(), "debit", false));
                    t.to.post(new Txn(bank.newId("T"), t.startDate, "Transfer from " + t.from.nickname + memo, t.amount, "credit", false));
                }
            }
        }
    }

    /** Moves a recurring transfer on to its next date; past its count or end date the series is over and gone. */
    static void skip(List<Transfer> list, Transfer s) {
        s.startDate = after(s.frequency, s.startDate);
        if (s.remaining != null) {
            s.remaining--;
        }
        if (s.startDate == null || (s.remaining != null && s.remaining <= 0) || (s.endDate != null && s.startDate.isAfter(s.endDate))) {
            list.remove(s);
        }
    }

    /** A transfer of the caller in the list that still waits for its date, else a refusal. */
    static Transfer scheduled(Call call, List<Transfer> list, String id) {
        for (Transfer t : list) {
            if (t.id.equals(id) && t.uid.equals(call.user().uid) && !t.done) {
                return t;
            }
        }
        throw new Call.Refusal("The transfer was not found or has been made.");
    }

    /**
     * message: {scheduled_transfers, historical_transfers}: the user's transfers, newest first; field_attributes (what an
     * update may change: amount, date and memo, which a scheduled or recurring transfer needs), delete_option.
     */
    static Reply transfers(Call call) {
        runDue(call.bank, call.bank.transfers);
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
            o.addProperty("status", t.failed ? "Failed" : t.done ? "Completed" : "Scheduled");
            o.addProperty("is_pending", !t.done);
            o.addProperty("can_edit", !t.done);
            o.addProperty("can_delete", !t.done);
            o.addProperty("is_recurring", after(t.frequency, t.startDate) != null);
            o.addProperty("frequency_option", t.frequency);
            o.addProperty("recurrence_count", t.remaining == null ? null : t.remaining.toString());
            o.addProperty("end_date", t.endDate == null ? null : DAY.format(t.endDate));
            o.addProperty("start_date", DAY.format(t.startDate));
            o.addProperty("description", t.description);
            (t.done ? history : scheduled).add(o);
        }
        JsonObject m = new JsonObject();
        m.add("scheduled_transfers", scheduled);
        m.add("historical_transfers", history);
        JsonObject fields = new JsonObject();
        for (String f : new String[]{"from_account", "to_acct", "transfer_option", "amount", "start_date", "recurring_frequency", "memo"}) {
            JsonObject a = new JsonObject();
            a.addProperty("is_editable_on_update", f.equals("amount") || f.equals("start_date") || f.equals("memo"));
            fields.add(f, a);
        }
        fields.getAsJsonObject("memo").addProperty("max_limit", 32);
        fields.getAsJsonObject("memo").addProperty("is_required_for_scheduled_recurring", true);
        m.add("field_attributes", fields);
        JsonArray deleteOptions = new JsonArray();
        deleteOptions.add("next_occurrence");
        deleteOptions.add("series");
        m.add("delete_option", deleteOptions);
        return Reply.ok(m);
    }

    /**
     * accountnumber_from, accountnumber_to, amount, recurring_start_date (MM/dd/yyyy), description, recurring_frequency
     * (OneTime or one the from account offers), recurring_count or recurring_end_date. What is dated today or earlier
     * moves the money at once (a recurring one its first occurrence); a later one is kept as scheduled.
     */
    static Reply createTransfer(Call call) {
        Account from = call.ownAccount(call.require("accountnumber_from"));
        Account to = call.ownAccount(call.require("accountnumber_to"));
        if (from == to) {
            return Reply.fail("Choose two different accounts.");
        }
        Transfer t = new Transfer();
        t.id = call.bank.newId("TR");
        t.uid = call.user().uid;
        t.from = from;
        t.to = to;
        Reply refused = set(call, t, "recurring_start_date", "recurring_frequency", "recurring_count", "recurring_end_date");
        if (refused != null) {
            return refused;
        }
        call.bank.transfers.add(t);
        runDue(call.bank, call.bank.transfers);
        return Reply.ok("").with("confirmation_number", t.id);
    }

    /**
     * Sets amount, date, recurrence and description from the call (the parameter names given) after the bank's rules:
     * an amount above zero, no date before today, an offered frequency, a memo for a scheduled or recurring transfer
     * (field_attributes), and the available balance for what is due today.
     */
    private static Reply set(Call call, Transfer t, String dateKey, String frequencyKey, String countKey, String endKey) {
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date = AccountServices.date(call, dateKey);
        date = date == null ? LocalDate.now() : date;
        if (date.isBefore(LocalDate.now())) {
            return Reply.fail("Choose a date from today on.");
        }
        String frequency = offered(t.from, call.get(frequencyKey));
        boolean later = date.isAfter(LocalDate.now()) || after(frequency, date) != null;
        if (later && call.get("description") == null) {
            return Reply.fail("Enter a memo for a scheduled or recurring transfer.");
        }
        if (!later && t.from.available().compareTo(amount) < 0) {
            return Reply.fail("The amount is more than the available balance of " + t.from.nickname + ".");
        }
        t.amount = amount;
        t.startDate = date;
        t.frequency = frequency;
        t.remaining = count(call, countKey);
        t.endDate = AccountServices.date(call, endKey);
        t.description = call.get("description");
        return null;
    }

    /** id / bj_job_id (the schedule), amount, start_date, frequency_option, recurrence_count or end_date, description. */
    static Reply update(Call call) {
        Transfer t = scheduled(call, call.bank.transfers, call.require("bj_job_id"));
        Reply refused = set(call, t, "start_date", "frequency_option", "recurrence_count", "end_date");
        if (refused != null) {
            return refused;
        }
        runDue(call.bank, call.bank.transfers);
        return Reply.ok("Your transfer of " + Account.display(t.amount) + " is updated.");
    }

    /** bj_job_id, entire_schedule: Y cancels the transfer (a whole series), N only the next occurrence of a recurring one. */
    static Reply delete(Call call) {
        Transfer t = scheduled(call, call.bank.transfers, call.require("bj_job_id"));
        if ("N".equals(call.get("entire_schedule")) && after(t.frequency, t.startDate) != null) {
            LocalDate date = t.startDate;
            skip(call.bank.transfers, t);
            return Reply.ok("The transfer of " + DAY.format(date) + " is canceled.");
        }
        call.bank.transfers.remove(t);
        return Reply.ok("The transfer is canceled.");
    }
}
