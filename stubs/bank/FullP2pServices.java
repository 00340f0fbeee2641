// Stand-in for the bank's servers: full person-to-person payments to and requests from people reached by email or phone (fullp2ppayments, fullp2paddpayment, fullp2ppaymentdetails, fullp2pcancelpayment, fullp2pdeletepayee) and their payees; the person claims a sent payment with its secret phrase and the answer to its security question.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class FullP2pServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** The bank asks for a secret phrase and a security question with each payment sent. */
    static final boolean SECRET_PHRASE = true;
    static final boolean SECURITY_QUESTION = true;

    /** A person the user pays or asks for money, reached by email or phone (type EMAIL or PHONE). */
    public static final class Payee {
        public String id;
        public String uid;
        public String name;
        public String contact;
        public String type;
    }

    /** A payment sent (direction SEND, the money left the account) or a request (RECEIVE), until the person answers it. */
    public static final class Payment {
        public String id;
        public String uid;
        public Account account;
        public Payee payee;
        public String direction;
        public String method;
        public BigDecimal amount;
        public String memo;
        public String secretPhrase;
        public String question;
        public String answer;
        public LocalDate date;
    }

    private FullP2pServices() {
    }

    static void register(BankServer server) {
        server.register("fullp2ppayments", true, FullP2pServices::payments);
        server.register("fullp2paddpayment", true, FullP2pServices::add);
        server.register("fullp2ppaymentdetails", true, call -> Reply.ok(json(payment(call))));
        server.register("fullp2pcancelpayment", true, FullP2pServices::cancel);
        server.register("fullp2pdeletepayee", true, FullP2pServices::deletePayee);
    }

    /** seed.json's full_p2p_payees of a user: name, contact, type. */
    static void load(Bank bank, String uid, JsonArray seed) {
        for (JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            payee(bank, uid, o.get("name").getAsString(), o.get("contact").getAsString(), o.get("type").getAsString());
        }
    }

    private static Payee payee(Bank bank, String uid, String name, String contact, String type) {
        Payee p = new Payee();
        p.id = bank.newId("FP");
        p.uid = uid;
        p.name = name;
        p.contact = contact;
        p.type = type;
        bank.fullP2pPayees.add(p);
        return p;
    }

    /** A payee's contact as it is compared: a phone number by its digits, whatever its form. */
    private static String contact(String type, String contact) {
        return contact != null && "PHONE".equals(type) ? contact.replaceAll("\\D", "") : contact;
    }

    private static JsonObject json(Payee p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("contact", p.contact);
        o.addProperty("type", p.type);
        return o;
    }

    private static JsonObject json(Payment p) {
        boolean send = "SEND".equals(p.direction);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("amount", Account.plain(p.amount));
        o.addProperty("direction", p.direction);
        o.addProperty("transfer_method", p.method);
        o.add("payee", json(p.payee));
        o.addProperty("date", DAY.format(p.date));
        o.addProperty("note", send ? "Waiting for " + p.payee.name + " to accept the payment."
                : "Waiting for " + p.payee.name + " to pay.");
        o.addProperty("pending", true);
        o.addProperty("cancellable", true);
        String[][] optional = {{"memo", p.memo}, {"secret_phrase", p.secretPhrase}, {"security_question", p.question},
                {"security_response", p.answer}};
        for (String[] kv : optional) {
            if (kv[1] != null) {
                o.addProperty(kv[0], kv[1]);
            }
        }
        return o;
    }

    /** message: {payees, payments (newest first), security_question_enabled, secret_phrase_enabled}. */
    static Reply payments(Call call) {
        String uid = call.user().uid;
        JsonArray payees = new JsonArray();
        for (Payee p : call.bank.fullP2pPayees) {
            if (p.uid.equals(uid)) {
                payees.add(json(p));
            }
        }
        JsonArray payments = new JsonArray();
        for (int i = call.bank.fullP2pPayments.size() - 1; i >= 0; i--) {
            if (call.bank.fullP2pPayments.get(i).uid.equals(uid)) {
                payments.add(json(call.bank.fullP2pPayments.get(i)));
            }
        }
        JsonObject m = new JsonObject();
        m.add("payees", payees);
        m.add("payments", payments);
        m.addProperty("security_question_enabled", SECURITY_QUESTION);
        m.addProperty("secret_phrase_enabled", SECRET_PHRASE);
        return Reply.ok(m);
    }

    /**
     * direction (SEND or RECEIVE), accountnumber, amount, payee_id (a payee of the user) or payee_name and payee_contact (a
     * new payee, kept), transfer_method, memo, secret_phrase, security_question, security_response. A payment sent leaves
     * the account at once; a request moves nothing until it is paid.
     */
    static Reply add(Call call) {
        User user = call.user();
        boolean send = "SEND".equals(call.require("direction"));
        Account account = call.ownAccount(call.require("accountnumber"));
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        String method = call.require("transfer_method");
        if (send && (SECRET_PHRASE && call.get("secret_phrase") == null
                || SECURITY_QUESTION && (call.get("security_question") == null || call.get("security_response") == null))) {
            return Reply.fail("A payment needs a secret phrase and a security question with its answer.");
        }
        if (send && account.available().compareTo(amount) < 0) {
            return Reply.fail("The amount is more than the available balance of " + account.nickname + ".");
        }
        Payee payee = null;
        for (Payee p : call.bank.fullP2pPayees) {
            if (p.uid.equals(user.uid) && (p.id.equals(call.get("payee_id"))
                    || p.name.equals(call.get("payee_name")) && contact(p.type, p.contact).equals(contact(p.type, call.get("payee_contact"))))) {
                payee = p;
            }
        }
        if (payee == null) {
            payee = payee(call.bank, user.uid, call.require("payee_name"), call.require("payee_contact"), method);
        }
        Payment p = new Payment();
        p.id = call.bank.newId("FPP");
        p.uid = user.uid;
        p.account = account;
        p.payee = payee;
        p.direction = send ? "SEND" : "RECEIVE";
        p.method = method;
        p.amount = amount;
        p.memo = call.get("memo");
        p.secretPhrase = call.get("secret_phrase");
        p.question = call.get("security_question");
        p.answer = call.get("security_response");
        p.date = LocalDate.now();
        if (send) {
            account.post(new Txn(call.bank.newId("T"), p.date, "Payment to " + payee.name, amount.negate(), "debit", false));
        }
        call.bank.fullP2pPayments.add(p);
        return Reply.ok((send ? "Your payment of " + Account.display(amount) + " to " : "Your request for "
                + Account.display(amount) + " from ") + payee.name + " was sent to " + payee.contact + ".");
    }

    private static Payment payment(Call call) {
        for (Payment p : call.bank.fullP2pPayments) {
            if (p.uid.equals(call.user().uid) && p.id.equals(call.get("transfer_id"))) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }

    /** transfer_id: the payment is gone; the money of one sent comes back to its account. */
    static Reply cancel(Call call) {
        Payment p = payment(call);
        if ("SEND".equals(p.direction)) {
            p.account.post(new Txn(call.bank.newId("T"), LocalDate.now(), "Cancelled payment to " + p.payee.name, p.amount,
                    "credit", false));
        }
        call.bank.fullP2pPayments.remove(p);
        return Reply.ok(("SEND".equals(p.direction) ? "Your payment to " : "Your request to ") + p.payee.name
                + " was cancelled.");
    }

    /** payee_id: the payee is gone (its payments stay). */
    static Reply deletePayee(Call call) {
        boolean removed = call.bank.fullP2pPayees.removeIf(p -> p.uid.equals(call.user().uid) && p.id.equals(call.get("payee_id")));
        if (!removed) {
            return Reply.fail("The payee was not found.");
        }
        return Reply.ok("The payee was deleted.");
    }
}
