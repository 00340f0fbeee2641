// Stand-in for the bank's servers: bill pay (billpayments, calendarinfo, addbillpayment, deletebillpayment) to the payees seeded for each user.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class BillPayServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** Days a standard payment takes from the send day to the payee. */
    private static final int DELIVERY_DAYS = 3;

    private BillPayServices() {
    }

    static void register(BankServer server) {
        server.register("billpayments", true, BillPayServices::billPayments);
        server.register("calendarinfo", true, BillPayServices::calendar);
        server.register("addbillpayment", true, BillPayServices::addPayment);
        server.register("deletebillpayment", true, BillPayServices::deletePayment);
    }

    /** message: {billpaymentHistory (newest first), payeeInfo, acctInfo (the accounts that can pay), options}. */
    static Reply billPayments(Call call) {
        User user = call.user();
        JsonArray history = new JsonArray();
        for (int i = call.bank.billPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.billPayments.get(i);
            if (!p.uid.equals(user.uid)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("billpayment_id", p.id);
            o.addProperty("billpaymentAmount4calculation", Account.plain(p.amount));
            o.addProperty("billpaymentDate", DAY.format(p.date));
            o.addProperty("billpaymentSendDate", DAY.format(p.date));
            o.addProperty("billpaymentEstDeliveryDate", DAY.format(deliveryDay(p.date)));
            o.addProperty("billpaymentPayee", p.payee.get("name").getAsString());
            o.addProperty("billpaymentPayeeID", p.payee.get("id").getAsString());
            o.addProperty("billpaymentFromAccountNumber", p.from.number);
            o.addProperty("billpaymentFromAccountIDFormatted", p.from.idFormatted);
            o.addProperty("billpaymentStatus", p.done ? "Sent" : "Scheduled");
            o.addProperty("billpaymentPending", p.done ? "0" : "1");
            history.add(o);
        }
        JsonArray accounts = new JsonArray();
        for (Account a : call.bank.accountsOf(user)) {
            if (!a.hidden && "deposit".equals(a.category)) {
                JsonObject o = new JsonObject();
                o.addProperty("nickname", a.nickname);
                o.addProperty("accountnumber", a.number);
                o.addProperty("accountIDFormatted", a.idFormatted);
                o.addProperty("availablebalance4calculation", Account.plain(a.available()));
                accounts.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("billpaymentHistory", history);
        m.add("payeeInfo", user.payees);
        m.add("acctInfo", accounts);
        m.add("options", new JsonObject());
        return Reply.ok(m);
    }

    /**
     * payee_id: the days a payment can be sent on, from today for 30 days but weekends, each with the day it
     * reaches the payee. message: {standard: [{id, name, send_date, deliver_date}]}; defaultDate: the first such day.
     */
    static Reply calendar(Call call) {
        payee(call);
        JsonArray standard = new JsonArray();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 30; i++, day = day.plusDays(1)) {
            if (businessDay(day)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "standard");
                o.addProperty("name", "Standard");
                o.addProperty("description", DELIVERY_DAYS + " business days");
                o.addProperty("send_date", DAY.format(day));
                o.addProperty("deliver_date", DAY.format(deliveryDay(day)));
                standard.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("standard", standard);
        return Reply.ok(m).with("defaultDate", standard.get(0).getAsJsonObject().get("send_date").getAsString());
    }

    /** payee_id, accountnumber, amount, date (the day chosen in the calendar). A payment dated today leaves the account at once. */
    static Reply addPayment(Call call) {
        JsonObject payee = payee(call);
        Account from = call.ownAccount(call.require("accountnumber"));
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        LocalDate date = AccountServices.date(call, "date");
        if (date == null || date.isBefore(LocalDate.now()) || !businessDay(date)) {
            return Reply.fail("Choose a business day from today on.");
        }
        Payment p = new Payment();
        p.id = call.bank.newId("BP");
        p.uid = call.user().uid;
        p.payee = payee;
        p.from = from;
        p.amount = amount;
        p.date = date;
        if (date.equals(LocalDate.now())) {
            if (from.available().compareTo(amount) < 0) {
                return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
            }
            from.post(new Txn(call.bank.newId("T"), date, "Bill payment to " + payee.get("name").getAsString(), amount.negate(), "debit", false));
            p.done = true;
        }
        call.bank.billPayments.add(p);
        JsonObject m = new JsonObject();
        m.addProperty("text", "Your payment of " + Account.display(amount) + " to " + payee.get("name").getAsString()
                + " is scheduled for " + DAY.format(date) + ". Confirmation number " + p.id + ".");
        return Reply.ok(m);
    }

    /** billpayment_id: a payment not sent yet is cancelled; one already sent is refused. */
    static Reply deletePayment(Call call) {
        Payment p = payment(call);
        if (p.done) {
            return Reply.fail("This payment has already been sent and cannot be cancelled.");
        }
        call.bank.billPayments.remove(p);
        return Reply.ok("Your payment of " + Account.display(p.amount) + " to " + p.payee.get("name").getAsString() + " is cancelled.");
    }

    /** The caller's payment named by billpayment_id, or a refusal. */
    static Payment payment(Call call) {
        String id = call.require("billpayment_id");
        for (Payment p : call.bank.billPayments) {
            if (p.id.equals(id) && p.uid.equals(call.user().uid)) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }

    private static JsonObject payee(Call call) {
        String id = call.require("payee_id");
        for (JsonElement e : call.user().payees) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Call.Refusal("The payee is not known.");
    }

    private static boolean businessDay(LocalDate day) {
        return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    private static LocalDate deliveryDay(LocalDate send) {
        LocalDate day = send;
        for (int left = DELIVERY_DAYS; left > 0; ) {
            day = day.plusDays(1);
            if (businessDay(day)) {
                left--;
            }
        }
        return day;
    }
}
