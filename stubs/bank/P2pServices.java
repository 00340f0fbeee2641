// Stand-in for the bank's servers: person-to-person payments to other members (p2ppayments, onetimep2ppayment), sent to a member's account by its number, type and the owner's last name, or to a payee of the user (p2ppayees, p2ppayeefee, deletep2ppayee) added on the bank's page (web/p2p/addpayee.html, which posts p2paddpayee).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public final class P2pServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** One payment to another member. */
    public static final class Payment {
        public String id;
        public String uid;
        public Account from;
        /** The member's account paid into. */
        public Account to;
        /** The last name the payment was sent with. */
        public String lastName;
        public BigDecimal amount;
        public LocalDate date;
        public String type;
        public String description;
        /** Booked: it moved the money; otherwise it waits for its date. */
        public boolean done;
    }

    /** A member's account the user pays by choosing it: its owner's last name, number and type. */
    public static final class Payee {
        public String id;
        public String uid;
        /** The owner's last name, as payments are sent with it. */
        public String name;
        public String alias;
        public Account account;
        public String email;
    }

    /** What a payment to a payee costs, on top of its amount. */
    public static final BigDecimal PAYEE_FEE = new BigDecimal("1.00");
    /** The bank's page that adds a payee; {server} is the server's own address. */
    static final String ADD_PAYEE_PAGE = "{server}/web/p2p/addpayee.html";

    private P2pServices() {
    }

    static void register(BankServer server) {
        server.register("p2ppayments", true, P2pServices::payments);
        server.register("onetimep2ppayment", true, P2pServices::oneTime);
        server.register("p2ppayees", true, P2pServices::payees);
        server.register("p2ppayeefee", true, call -> Reply.ok("").with("p2ppayeefee", Account.display(fee(payee(call)))));
        server.register("deletep2ppayee", true, P2pServices::deletePayee);
        server.register("p2paddpayee", false, P2pServices::addPayee);
    }

    /** seed.json's p2p_payees of a user: name (the owner's last name), alias, accountnumber, email. */
    static void load(Bank bank, String uid, JsonArray seed) {
        for (com.google.gson.JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            Payee p = new Payee();
            p.id = bank.newId("PPY");
            p.uid = uid;
            p.name = o.get("name").getAsString();
            p.alias = o.has("alias") ? o.get("alias").getAsString() : null;
            p.account = bank.account(o.get("accountnumber").getAsString());
            p.email = o.has("email") ? o.get("email").getAsString() : null;
            bank.p2pPayees.add(p);
        }
    }

    /** The payee of the user that p2ppayee_id names, or null. */
    private static Payee payee(Call call) {
        for (Payee p : call.bank.p2pPayees) {
            if (p.uid.equals(call.user().uid) && p.id.equals(call.get("p2ppayee_id"))) {
                return p;
            }
        }
        return null;
    }

    private static BigDecimal fee(Payee payee) {
        if (payee == null) {
            throw new Call.Refusal("The payee was not found.");
        }
        return PAYEE_FEE;
    }

    /** The message is the user's payees: [{p2ppayee: {id, name, alias, accounttype, accountnumber (masked), email}}]. */
    static Reply payees(Call call) {
        JsonArray list = new JsonArray();
        for (Payee p : call.bank.p2pPayees) {
            if (p.uid.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("name", p.name);
                o.addProperty("alias", p.alias == null ? "" : p.alias);
                o.addProperty("accounttype", p.account.subtype);
                o.addProperty("accountnumber", p.account.idFormatted);
                o.addProperty("email", p.email == null ? "" : p.email);
                JsonObject row = new JsonObject();
                row.add("p2ppayee", o);
                list.add(row);
            }
        }
        return Reply.ok(list);
    }

    static Reply deletePayee(Call call) {
        Payee p = payee(call);
        if (p == null) {
            return Reply.fail("The payee was not found.");
        }
        call.bank.p2pPayees.remove(p);
        return Reply.ok((p.alias == null ? p.name : p.alias + " " + p.name) + " was deleted.");
    }

    /**
     * What the add-payee page posts with the fields the app posted to it (did): name (the owner's last name), alias,
     * accountnumber, accounttype, email. The message is the payee {payeeId, payeeName, email}.
     */
    static Reply addPayee(Call call) {
        if (!call.pageSession()) {
            return Reply.fail("Your session has expired. Please log in again.");
        }
        Account to = member(call, call.get("accountnumber"), call.get("name"), call.get("accounttype"));
        if (to.owner.equals(call.user().uid)) {
            return Reply.fail("Choose an account of another member.");
        }
        Payee p = new Payee();
        p.id = call.bank.newId("PPY");
        p.uid = call.user().uid;
        p.name = call.bank.user(to.owner).lastName;
        p.alias = call.get("alias");
        p.account = to;
        p.email = call.get("email");
        call.bank.p2pPayees.add(p);
        JsonObject o = new JsonObject();
        o.addProperty("payeeId", p.id);
        o.addProperty("payeeName", p.name);
        o.addProperty("email", p.email == null ? "" : p.email);
        return Reply.ok(o);
    }

    /** The member's account of that number, type and owner's last name, or a refusal. */
    private static Account member(Call call, String number, String lastName, String type) {
        Account to = call.bank.account(number);
        User owner = to == null ? null : call.bank.user(to.owner);
        if (to == null || to.hidden || owner == null || lastName == null || !lastName.trim().equalsIgnoreCase(owner.lastName)
                || type == null || !type.trim().equalsIgnoreCase(to.subtype)) {
            throw new Call.Refusal("No member account matches that account number, type and last name.");
        }
        return to;
    }

    /**
     * The message is the user's payments, newest first: [{amount, fromaccount, payeename, date, memo, description}];
     * p2paddpayeeurl is the page that adds a payee.
     */
    static Reply payments(Call call) {
        User user = call.user();
        JsonArray list = new JsonArray();
        for (int i = call.bank.p2pPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.p2pPayments.get(i);
            if (!p.uid.equals(user.uid)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", Account.plain(p.amount));
            o.addProperty("fromaccount", p.from.nickname);
            o.addProperty("payeename", p.lastName + " " + p.to.idFormatted);
            o.addProperty("date", DAY.format(p.date));
            if (p.description != null) {
                o.addProperty("memo", p.description);
                o.addProperty("description", p.description);
            }
            o.addProperty("p2ptype", p.type);
            list.add(o);
        }
        return Reply.ok(list).with("p2paddpayeeurl", ADD_PAYEE_PAGE);
    }

    /**
     * accountnumber_from, accountnumber_to, accounttype_to, lastname (the owner's, as on the account), amount, p2ptype,
     * description and futuredate (MM/dd/yyyy), or p2ppayee_id of a payee of the user (whose payments cost its fee). A
     * payment dated today or earlier moves the money at once from the user's account onto the member's; a later one is
     * kept as scheduled.
     */
    static Reply oneTime(Call call) {
        User user = call.user();
        Account from = call.ownAccount(call.get("accountnumber_from"));
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date;
        try {
            date = call.get("futuredate") == null ? LocalDate.now() : LocalDate.parse(call.get("futuredate"), DAY);
        } catch (DateTimeParseException e) {
            return Reply.fail("Invalid date: " + call.get("futuredate"));
        }
        Payee payee = payee(call);
        BigDecimal fee = payee == null ? BigDecimal.ZERO : fee(payee);
        Account to = payee != null ? payee.account
                : member(call, call.get("accountnumber_to"), call.get("lastname"), call.get("accounttype_to"));
        User owner = call.bank.user(to.owner);
        if (to == from) {
            return Reply.fail("Choose an account other than the one you pay from.");
        }
        Payment p = new Payment();
        p.id = call.bank.newId("PP");
        p.uid = user.uid;
        p.from = from;
        p.to = to;
        p.lastName = owner.lastName;
        p.amount = amount;
        p.date = date;
        p.type = call.get("p2ptype");
        p.description = call.get("description");
        if (!date.isAfter(LocalDate.now())) {
            if (from.available().compareTo(amount.add(fee)) < 0) {
                return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
            }
            String memo = p.description == null ? "" : ": " + p.description;
            from.post(new Txn(call.bank.newId("T"), date, "Payment to " + p.lastName + " " + to.idFormatted + memo,
                    amount.negate(), "debit", false));
            if (fee.signum() > 0) {
                from.post(new Txn(call.bank.newId("T"), date, "Person-to-person payment fee", fee.negate(), "fee", false));
            }
            to.post(new Txn(call.bank.newId("T"), date, "Payment from " + user.firstName + " " + user.lastName + memo,
                    amount, "credit", false));
            p.done = true;
        }
        call.bank.p2pPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(amount) + " to " + p.lastName + " " + to.idFormatted
                + (p.done ? " was sent." : " is scheduled for " + DAY.format(date) + ".") + " Reference number " + p.id + ".");
    }
}
