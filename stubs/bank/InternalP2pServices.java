// Stand-in for the bank's servers: internal person-to-person payments (internal_p2p, internal_p2p_payment_create, scheduled ones edited and cancelled: internal_p2p_payment_edit, internal_p2p_payment_cancel) to other customers of the bank, by account number, and the recipients of each user (internal_p2p_payees seeded; internal_p2p_payee_create, internal_p2p_payee_edit, internal_p2p_payee_delete).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public final class InternalP2pServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** The account types a recipient's account can have ("value" is the payee's accountType). */
    private static final String[] ACCOUNT_TYPES = {"Checking", "Savings"};

    private InternalP2pServices() {
    }

    static void register(BankServer server) {
        server.register("internal_p2p", true, InternalP2pServices::load);
        server.register("internal_p2p_payment_create", true, InternalP2pServices::create);
        server.register("internal_p2p_payment_edit", true, InternalP2pServices::editPayment);
        server.register("internal_p2p_payment_cancel", true, InternalP2pServices::cancelPayment);
        server.register("internal_p2p_payee_create", true, InternalP2pServices::createPayee);
        server.register("internal_p2p_payee_edit", true, InternalP2pServices::editPayee);
        server.register("internal_p2p_payee_delete", true, InternalP2pServices::deletePayee);
    }

    /**
     * Top-level keys payments {scheduledPayments, historicalPayments (newest first)}, payees {payees} and options
     * {accountTypes: [{value, label}]}.
     */
    static Reply load(Call call) {
        User user = call.user();
        JsonArray scheduled = new JsonArray();
        JsonArray history = new JsonArray();
        for (int i = call.bank.internalP2pPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.internalP2pPayments.get(i);
            if (!p.uid.equals(user.uid)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("amount", Account.plain(p.amount));
            o.addProperty("date", DAY.format(p.date));
            o.addProperty("status", p.done ? "Completed" : "Scheduled");
            o.addProperty("frequency", p.frequency);
            if (p.count != null) {
                o.addProperty("count", p.count);
            }
            if (p.endDate != null) {
                o.addProperty("endDate", DAY.format(p.endDate));
            }
            o.addProperty("isActive", !p.done);
            o.addProperty("referenceNumber", p.id);
            if (p.memo != null) {
                o.addProperty("memo", p.memo);
            }
            o.addProperty("accountFromId", p.from.number);
            o.addProperty("payeeId", str(p.payee, "id"));
            o.addProperty("firstName", str(p.payee, "firstName"));
            o.addProperty("lastName", str(p.payee, "lastName"));
            o.addProperty("accountTo", str(p.payee, "accountNumber"));
            for (String key : new String[]{"nickname", "accountType"}) {
                if (str(p.payee, key) != null) {
                    o.addProperty(key, str(p.payee, key));
                }
            }
            (p.done ? history : scheduled).add(o);
        }
        JsonObject payments = new JsonObject();
        payments.add("scheduledPayments", scheduled);
        payments.add("historicalPayments", history);
        JsonObject payees = new JsonObject();
        payees.add("payees", user.internalP2pPayees);
        JsonObject options = new JsonObject();
        options.add("accountTypes", accountTypes("value", "label"));
        return Reply.ok("").with("payments", payments).with("payees", payees).with("options", options);
    }

    /** seed.json's internal_p2p_payments: uid, from, payee (a recipient's id), amount, in_days (later: scheduled), frequency, memo. */
    static void load(Bank bank, JsonArray seed) {
        for (JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            Payment p = new Payment();
            p.id = bank.newId("IP");
            p.uid = str(o, "uid");
            p.from = bank.account(str(o, "from"));
            p.payee = payee(bank.user(p.uid), str(o, "payee"));
            p.amount = new BigDecimal(str(o, "amount"));
            p.date = LocalDate.now().plusDays(o.get("in_days").getAsLong());
            p.frequency = str(o, "frequency");
            p.memo = str(o, "memo");
            bank.internalP2pPayments.add(p);
        }
    }

    /** The account types a recipient's account can have, each as {idKey: type, nameKey: type}. */
    static JsonArray accountTypes(String idKey, String nameKey) {
        JsonArray types = new JsonArray();
        for (String type : ACCOUNT_TYPES) {
            JsonObject t = new JsonObject();
            t.addProperty(idKey, type);
            t.addProperty(nameKey, type);
            types.add(t);
        }
        return types;
    }

    /**
     * payment {amount, accountId, date (MM/dd/yyyy), frequency, memo}, payee {id} or a new one {firstName, lastName,
     * nickname, accountNumber, accountType, savePayee}. A payment dated today or earlier moves the money at once: off
     * the user's account and, when the recipient's account is a customer's here, onto it; a later one is kept as
     * scheduled.
     */
    static Reply create(Call call) {
        User user = call.user();
        JsonObject payment = object(call, "payment");
        JsonObject given = object(call, "payee");
        Account from = call.ownAccount(str(payment, "accountId"));
        Payment p = new Payment();
        schedule(p, payment);
        JsonObject payee;
        if (given.has("id")) {
            payee = payee(user, str(given, "id"));
        } else {
            if (str(given, "accountNumber") == null || str(given, "firstName") == null || str(given, "lastName") == null) {
                return Reply.fail("Enter the recipient's name and account number.");
            }
            payee = new JsonObject();
            payee.addProperty("id", call.bank.newId("IPR"));
            copyPayee(given, payee);
            if (given.has("savePayee") && given.get("savePayee").getAsBoolean()) {
                user.internalP2pPayees.add(payee);
            }
        }
        if (call.bank.account(str(payee, "accountNumber")) == from) {
            return Reply.fail("Choose a recipient's account other than the one you pay from.");
        }
        p.id = call.bank.newId("IP");
        p.uid = user.uid;
        p.payee = payee;
        p.from = from;
        bookIfDue(call, p);
        call.bank.internalP2pPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(p.amount) + " to " + name(payee)
                + (p.done ? " was sent." : " is scheduled for " + DAY.format(p.date) + ".") + " Reference number " + p.id + ".");
    }

    /**
     * Sets the payment's amount, date, frequency, count, endDate (dates MM/dd/yyyy) and memo from the fields; a refusal
     * for a wrong one.
     */
    private static void schedule(Payment p, JsonObject fields) {
        try {
            p.amount = str(fields, "amount") == null ? null : new BigDecimal(str(fields, "amount"));
            p.date = str(fields, "date") == null ? LocalDate.now() : LocalDate.parse(str(fields, "date"), DAY);
            p.endDate = str(fields, "endDate") == null ? null : LocalDate.parse(str(fields, "endDate"), DAY);
            p.count = str(fields, "count") == null ? null : Integer.valueOf(str(fields, "count").replace(",", ""));
        } catch (NumberFormatException | DateTimeParseException e) {
            throw new Call.Refusal("The payment's amount, dates or count could not be read.");
        }
        if (p.amount == null || p.amount.signum() <= 0) {
            throw new Call.Refusal("Enter an amount greater than zero.");
        }
        p.frequency = str(fields, "frequency") == null ? "OneTime" : str(fields, "frequency");
        p.memo = str(fields, "memo");
    }

    /**
     * A payment dated today or earlier moves the money at once: off the user's account and, when the recipient's account
     * is a customer's here, onto it; a later one stays scheduled.
     */
    private static void bookIfDue(Call call, Payment p) {
        if (p.date.isAfter(LocalDate.now())) {
            return;
        }
        User user = call.user();
        if (p.from.available().compareTo(p.amount) < 0) {
            throw new Call.Refusal("The amount is more than the available balance of " + p.from.nickname + ".");
        }
        String memo = p.memo == null || p.memo.isEmpty() ? "" : ": " + p.memo;
        p.from.post(new Txn(call.bank.newId("T"), p.date, "Payment to " + name(p.payee) + memo, p.amount.negate(), "debit", false));
        Account to = call.bank.account(str(p.payee, "accountNumber"));
        if (to != null && !user.uid.equals(to.owner)) {
            to.post(new Txn(call.bank.newId("T"), p.date, "Payment from " + user.firstName + " " + user.lastName + memo,
                    p.amount, "credit", false));
        }
        p.done = true;
    }

    /** paymentId and the payment's new amount, date, frequency, recurrence, count, endDate and memo: a scheduled one only. */
    static Reply editPayment(Call call) {
        Payment p = scheduled(call);
        JsonObject fields = new JsonObject();
        call.params.forEach(fields::addProperty);
        Payment edited = new Payment();
        schedule(edited, fields);
        if (!edited.date.isAfter(LocalDate.now())) {
            return Reply.fail("A scheduled payment's date must be after today.");
        }
        p.amount = edited.amount;
        p.date = edited.date;
        p.frequency = edited.frequency;
        p.count = edited.count;
        p.endDate = edited.endDate;
        p.memo = edited.memo;
        return Reply.ok("Your payment to " + name(p.payee) + " of " + Account.display(p.amount) + " is scheduled for "
                + DAY.format(p.date) + ".");
    }

    /** paymentId: the scheduled payment (the whole series of a recurring one) is gone. */
    static Reply cancelPayment(Call call) {
        Payment p = scheduled(call);
        call.bank.internalP2pPayments.remove(p);
        return Reply.ok("Your payment to " + name(p.payee) + " of " + Account.display(p.amount) + " is cancelled.");
    }

    /** The user's scheduled payment that paymentId names, or a refusal. */
    private static Payment scheduled(Call call) {
        for (Payment p : call.bank.internalP2pPayments) {
            if (p.uid.equals(call.user().uid) && p.id.equals(call.get("paymentId")) && !p.done) {
                return p;
            }
        }
        throw new Call.Refusal("The scheduled payment was not found.");
    }

    /** firstName, lastName, nickname, accountNumber, accountType; the reply's id is the new recipient's. */
    static Reply createPayee(Call call) {
        JsonObject payee = new JsonObject();
        payee.addProperty("id", call.bank.newId("IPR"));
        savePayee(call, payee);
        call.user().internalP2pPayees.add(payee);
        return Reply.ok(name(payee) + " is added to your recipients.").with("id", str(payee, "id"));
    }

    /** payeeId and the recipient's new fields (those left out stay). */
    static Reply editPayee(Call call) {
        JsonObject payee = payee(call.user(), call.require("payeeId"));
        savePayee(call, payee);
        return Reply.ok(name(payee) + " is saved.");
    }

    /** payeeId: the recipient is gone (the payments made to it stay). */
    static Reply deletePayee(Call call) {
        JsonObject payee = payee(call.user(), call.require("payeeId"));
        call.user().internalP2pPayees.remove(payee);
        return Reply.ok(name(payee) + " is deleted from your recipients.");
    }

    /** Puts the posted fields on the recipient, which must then have a last name and an account other than the user's own. */
    private static void savePayee(Call call, JsonObject payee) {
        JsonObject given = new JsonObject();
        call.params.forEach(given::addProperty);
        copyPayee(given, payee);
        Account to = call.bank.account(str(payee, "accountNumber"));
        if (str(payee, "lastName") == null || str(payee, "accountNumber") == null) {
            throw new Call.Refusal("Enter the recipient's last name and account number.");
        }
        if (to != null && call.user().uid.equals(to.owner)) {
            throw new Call.Refusal("Choose an account of another customer.");
        }
    }

    private static void copyPayee(JsonObject from, JsonObject payee) {
        for (String key : new String[]{"firstName", "lastName", "nickname", "accountNumber", "accountType"}) {
            if (str(from, key) != null) {
                payee.addProperty(key, str(from, key));
            }
        }
    }

    private static JsonObject payee(User user, String id) {
        for (JsonElement e : user.internalP2pPayees) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Call.Refusal("The recipient is not known.");
    }

    private static String name(JsonObject payee) {
        String nickname = str(payee, "nickname");
        return nickname != null && !nickname.isEmpty() ? nickname : str(payee, "firstName") + " " + str(payee, "lastName");
    }

    /** The parameter sent as JSON text, read as an object. */
    private static JsonObject object(Call call, String key) {
        try {
            return JsonParser.parseString(call.require(key)).getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof Call.Refusal) {
                throw e;
            }
            throw new Call.Refusal("The " + key + " could not be read.");
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
