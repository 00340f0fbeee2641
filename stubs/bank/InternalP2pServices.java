// Stand-in for the bank's servers: internal person-to-person payments (internal_p2p, internal_p2p_payment_create) to other customers of the bank, by account number, to the recipients seeded for each user (internal_p2p_payees).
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
        BigDecimal amount;
        try {
            amount = payment.has("amount") ? new BigDecimal(str(payment, "amount")) : null;
        } catch (NumberFormatException e) {
            return Reply.fail("Invalid amount: " + str(payment, "amount"));
        }
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date;
        try {
            date = payment.has("date") ? LocalDate.parse(str(payment, "date"), DAY) : LocalDate.now();
        } catch (DateTimeParseException e) {
            return Reply.fail("Invalid date: " + str(payment, "date"));
        }
        JsonObject payee;
        if (given.has("id")) {
            payee = payee(user, str(given, "id"));
        } else {
            if (str(given, "accountNumber") == null || str(given, "firstName") == null || str(given, "lastName") == null) {
                return Reply.fail("Enter the recipient's name and account number.");
            }
            payee = new JsonObject();
            payee.addProperty("id", call.bank.newId("IPR"));
            for (String key : new String[]{"firstName", "lastName", "nickname", "accountNumber", "accountType"}) {
                if (str(given, key) != null) {
                    payee.addProperty(key, str(given, key));
                }
            }
            if (given.has("savePayee") && given.get("savePayee").getAsBoolean()) {
                user.internalP2pPayees.add(payee);
            }
        }
        Account to = call.bank.account(str(payee, "accountNumber"));
        if (to == from) {
            return Reply.fail("Choose a recipient's account other than the one you pay from.");
        }
        Payment p = new Payment();
        p.id = call.bank.newId("IP");
        p.uid = user.uid;
        p.payee = payee;
        p.from = from;
        p.amount = amount;
        p.date = date;
        p.frequency = payment.has("frequency") ? str(payment, "frequency") : "OneTime";
        p.memo = str(payment, "memo");
        String name = name(payee);
        if (!date.isAfter(LocalDate.now())) {
            if (from.available().compareTo(amount) < 0) {
                return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
            }
            String memo = p.memo == null || p.memo.isEmpty() ? "" : ": " + p.memo;
            from.post(new Txn(call.bank.newId("T"), date, "Payment to " + name + memo, amount.negate(), "debit", false));
            if (to != null && !user.uid.equals(to.owner)) {
                to.post(new Txn(call.bank.newId("T"), date, "Payment from " + user.firstName + " " + user.lastName + memo,
                        amount, "credit", false));
            }
            p.done = true;
        }
        call.bank.internalP2pPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(amount) + " to " + name
                + (p.done ? " was sent." : " is scheduled for " + DAY.format(date) + ".") + " Reference number " + p.id + ".");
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
