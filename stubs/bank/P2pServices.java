// Stand-in for the bank's servers: person-to-person payments to other members (p2ppayments, onetimep2ppayment), sent to a member's account by its number, type and the owner's last name.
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

    private P2pServices() {
    }

    static void register(BankServer server) {
        server.register("p2ppayments", true, P2pServices::payments);
        server.register("onetimep2ppayment", true, P2pServices::oneTime);
    }

    /** The message is the user's payments, newest first: [{amount, fromaccount, payeename, date, memo, description}]. */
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
        return Reply.ok(list);
    }

    /**
     * accountnumber_from, accountnumber_to, accounttype_to, lastname (the owner's, as on the account), amount, p2ptype,
     * description and futuredate (MM/dd/yyyy). A payment dated today or earlier moves the money at once from the
     * user's account onto the member's; a later one is kept as scheduled.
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
        Account to = call.bank.account(call.get("accountnumber_to"));
        User owner = to == null ? null : call.bank.user(to.owner);
        String lastName = call.get("lastname");
        String type = call.get("accounttype_to");
        if (to == null || to.hidden || owner == null || lastName == null || !lastName.trim().equalsIgnoreCase(owner.lastName)
                || type == null || !type.trim().equalsIgnoreCase(to.subtype)) {
            return Reply.fail("No member account matches that account number, type and last name.");
        }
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
            if (from.available().compareTo(amount) < 0) {
                return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
            }
            String memo = p.description == null ? "" : ": " + p.description;
            from.post(new Txn(call.bank.newId("T"), date, "Payment to " + p.lastName + " " + to.idFormatted + memo,
                    amount.negate(), "debit", false));
            to.post(new Txn(call.bank.newId("T"), date, "Payment from " + user.firstName + " " + user.lastName + memo,
                    amount, "credit", false));
            p.done = true;
        }
        call.bank.p2pPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(amount) + " to " + p.lastName + " " + to.idFormatted
                + (p.done ? " was sent." : " is scheduled for " + DAY.format(date) + ".") + " Reference number " + p.id + ".");
    }
}
