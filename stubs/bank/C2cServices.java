// Stand-in for the bank's servers: customer-to-customer payments from a user's account to another customer's account at the bank (c2cpayments, onetimec2cpayment) and the payees that stand for those accounts (c2cpayees, addc2cpayee, deletec2cpayee).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class C2cServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** Another customer's account that the user keeps under a nickname. */
    public static final class Payee {
        public String id;
        public String uid;
        public String nickname;
        public Account account;
    }

    /** A payment made: the money moved from the user's account to the customer's. */
    public static final class Payment {
        public String id;
        public String uid;
        public Account from;
        /** The payee it was made to; null for an account typed in. */
        public Payee payee;
        public Account to;
        public BigDecimal amount;
        public String memo;
        public LocalDate date;
    }

    private C2cServices() {
    }

    static void register(BankServer server) {
        server.register("c2cpayees", true, C2cServices::payees);
        server.register("c2cpayments", true, C2cServices::payments);
        server.register("onetimec2cpayment", true, C2cServices::pay);
        server.register("addc2cpayee", true, C2cServices::addPayee);
        server.register("deletec2cpayee", true, C2cServices::deletePayee);
    }

    /** seed.json's c2c_payees of a user: nickname, accountnumber. */
    static void load(Bank bank, String uid, JsonArray seed) {
        for (JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            Payee p = new Payee();
            p.id = bank.newId("CP");
            p.uid = uid;
            p.nickname = o.get("nickname").getAsString();
            p.account = bank.account(o.get("accountnumber").getAsString());
            bank.c2cPayees.add(p);
        }
    }

    /** message: {payees: [{id, nickname, accountnumber (masked), accounttype}], accounttypes: [{id, name}] (subtypes)}. */
    static Reply payees(Call call) {
        JsonArray payees = new JsonArray();
        for (Payee p : call.bank.c2cPayees) {
            if (p.uid.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("nickname", p.nickname);
                o.addProperty("accountnumber", p.account.idFormatted);
                o.addProperty("accounttype", p.account.subtype);
                payees.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("payees", payees);
        m.add("accounttypes", InternalP2pServices.accountTypes("id", "name"));
        return Reply.ok(m);
    }

    /** The message is the user's payments, newest first: [{id, date, amount, memo, payee_id, from_account}]. */
    static Reply payments(Call call) {
        JsonArray list = new JsonArray();
        for (int i = call.bank.c2cPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.c2cPayments.get(i);
            if (p.uid.equals(call.user().uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("date", DAY.format(p.date));
                o.addProperty("amount", Account.plain(p.amount));
                o.addProperty("memo", p.memo == null ? "" : p.memo);
                o.addProperty("payee_id", p.payee == null ? "" : p.payee.id);
                o.addProperty("from_account", p.from.number);
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    /** Another customer's account of that number and type, or a refusal. */
    private static Account customer(Call call, String number, String type) {
        Account a = call.bank.account(number);
        if (a == null || a.hidden || a.owner == null || !"deposit".equals(a.category) || type == null
                || !type.equalsIgnoreCase(a.subtype)) {
            throw new Call.Refusal("No account of a customer matches that account number and type.");
        }
        if (a.owner.equals(call.user().uid)) {
            throw new Call.Refusal("Choose an account of another customer.");
        }
        return a;
    }

    private static Payee payee(Call call) {
        for (Payee p : call.bank.c2cPayees) {
            if (p.uid.equals(call.user().uid) && p.id.equals(call.get("payee_id"))) {
                return p;
            }
        }
        throw new Call.Refusal("The payee was not found.");
    }

    /**
     * from_account, amount, memo, and payee_id or the account typed in (nickname, accountnumber, accounttype). The money
     * moves at once; the reply's id is the payment's.
     */
    static Reply pay(Call call) {
        User user = call.user();
        Account from = call.ownAccount(call.require("from_account"));
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        Payee payee = call.get("payee_id") == null ? null : payee(call);
        Account to = payee != null ? payee.account : customer(call, call.require("accountnumber"), call.get("accounttype"));
        if (from.available().compareTo(amount) < 0) {
            return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
        }
        Payment p = new Payment();
        p.id = call.bank.newId("CC");
        p.uid = user.uid;
        p.from = from;
        p.payee = payee;
        p.to = to;
        p.amount = amount;
        p.memo = call.get("memo");
        p.date = LocalDate.now();
        String name = payee != null ? payee.nickname : call.get("nickname");
        String memo = p.memo == null ? "" : ": " + p.memo;
        from.post(new Txn(call.bank.newId("T"), p.date, "Payment to " + name + " " + to.idFormatted + memo, amount.negate(),
                "debit", false));
        to.post(new Txn(call.bank.newId("T"), p.date, "Payment from " + user.firstName + " " + user.lastName + memo, amount,
                "credit", false));
        call.bank.c2cPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(amount) + " to " + name + " " + to.idFormatted + " was sent.")
                .with("id", p.id);
    }

    /** nickname, accountnumber, accounttype: the reply's id is the new payee's. */
    static Reply addPayee(Call call) {
        Payee p = new Payee();
        p.nickname = call.require("nickname");
        p.account = customer(call, call.require("accountnumber"), call.get("accounttype"));
        for (Payee other : call.bank.c2cPayees) {
            if (other.uid.equals(call.user().uid) && other.account == p.account) {
                return Reply.fail("This account is already a payee: " + other.nickname + ".");
            }
        }
        p.id = call.bank.newId("CP");
        p.uid = call.user().uid;
        call.bank.c2cPayees.add(p);
        return Reply.ok(p.nickname + " is added to your payees.").with("id", p.id);
    }

    /** payee_id: the payee is gone (its payments stay). */
    static Reply deletePayee(Call call) {
        Payee p = payee(call);
        call.bank.c2cPayees.remove(p);
        return Reply.ok(p.nickname + " was deleted.");
    }
}
