// Stand-in for the bank's servers: bill pay to the payees of each user (billpayments, calendarinfo, addbillpayment, deletebillpayment), the services that basic, full and iPay bill pay share.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class BillPayServices {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** Days a standard payment takes from the send day to the payee. */
    static final int DELIVERY_DAYS = 3;
    /** Frequencies of a payee's payments by id, with their labels; OneTime (and iPay's Once) do not repeat. */
    static final Map<String, String> FREQUENCIES = new LinkedHashMap<>();
    /** How a recurring payment ends, by id, with its label. */
    static final Map<String, String> TERMINATIONS = new LinkedHashMap<>();

    static {
        FREQUENCIES.put("OneTime", "One time");
        FREQUENCIES.put("Weekly", "Weekly");
        FREQUENCIES.put("Monthly", "Monthly");
        TERMINATIONS.put("UntilCanceled", "Until cancelled");
        TERMINATIONS.put("UntilTotalTransfersMade", "Number of payments");
        TERMINATIONS.put("UntilButNotAfterDate", "End date");
    }

    private BillPayServices() {
    }

    static void register(BankServer server) {
        server.register("billpayments", true, BillPayServices::billPayments);
        server.register("calendarinfo", true, BillPayServices::calendar);
        server.register("addbillpayment", true, BillPayServices::addPayment);
        server.register("deletebillpayment", true, BillPayServices::deletePayment);
    }

    /**
     * message: {billpaymentHistory (newest first), payeeInfo, acctInfo (the accounts that can pay), options (the bank's
     * bill pay options)}; iPay (impl) also gets its frequency and termination options.
     */
    static Reply billPayments(Call call) {
        User user = call.user();
        JsonArray history = new JsonArray();
        for (int i = call.bank.billPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.billPayments.get(i);
            if (p.uid.equals(user.uid)) {
                history.add(paymentJson(p, call.get("impl") != null));
            }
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
        JsonArray payees = new JsonArray();
        for (JsonElement e : user.payees) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("earliestDeliverByDate", DAY.format(deliveryDay(nextBusinessDay(LocalDate.now()))));
            o.add("billpaymentFrequencyOptions", options(FREQUENCIES));
            o.add("billpaymentTerminateConditionOptions", options(TERMINATIONS));
            payees.add(o);
        }
        JsonObject m = new JsonObject();
        m.add("billpaymentHistory", history);
        m.add("payeeInfo", payees);
        m.add("acctInfo", accounts);
        m.add("options", call.bank.billPayOptions);
        if (call.get("impl") != null) {
            IpayServices.options(m);
        }
        return Reply.ok(m);
    }

    /** A payment as the payment lists read it; iPay's (ipay) with its own ids of how a series ends. */
    static JsonObject paymentJson(Payment p, boolean ipay) {
        JsonObject o = new JsonObject();
        o.addProperty("billpayment_id", p.id);
        o.addProperty("billpaymentAmount4calculation", Account.plain(p.amount));
        o.addProperty("billpaymentDate", DAY.format(p.date));
        o.addProperty("billpaymentSendDate", DAY.format(p.date));
        o.addProperty("billpaymentEstDeliveryDate", DAY.format(deliveryDay(p.date)));
        o.addProperty("billpaymentPayee", p.payee.get("name").getAsString());
        o.add("billpaymentPayeeNickName", p.payee.get("nickname"));
        o.addProperty("billpaymentPayeeID", p.payee.get("id").getAsString());
        o.add("billpaymentPayeeAccountIDFormatted", p.payee.get("accountIDFormatted"));
        o.add("billpaymentType", p.payee.get("paymentMethod"));
        o.addProperty("billpaymentFromAccountNumber", p.from.number);
        o.addProperty("billpaymentFromAccountIDFormatted", p.from.idFormatted);
        o.addProperty("billpaymentStatus", p.done ? "Sent" : "Scheduled");
        o.addProperty("billpaymentPending", p.done ? "0" : "1");
        o.addProperty("billpaymentMemo", p.memo);
        o.addProperty("allowModification", !p.done);
        o.addProperty("allowCancel", !p.done);
        boolean recurring = p.frequency != null;
        o.addProperty("is_recurring", recurring);
        o.addProperty("allowNextPaymentOnlyModification", recurring && !p.done);
        o.addProperty("allowNextPaymentOnlyDelete", recurring && !p.done);
        String frequency = recurring ? p.frequency : ipay ? "Once" : "OneTime";
        JsonObject f = option(frequency, FREQUENCIES.getOrDefault(frequency, IpayServices.FREQUENCIES.get(frequency)));
        if (p.frequencyParams != null) {
            f.add("values", JsonParser.parseString(p.frequencyParams));
        }
        o.add("billpaymentFrequency", f);
        if (recurring) {
            o.add("recurring_terminate_condition", ipay ? option(IpayServices.TERMINATIONS.get(p.termination)[0],
                    IpayServices.TERMINATIONS.get(p.termination)[1]) : option(p.termination, TERMINATIONS.get(p.termination)));
            o.addProperty("billpaymentRemainingCount", p.remaining == null ? null : String.valueOf(p.remaining));
            o.addProperty("recurring_end_date", p.endDate == null ? null : DAY.format(p.endDate));
        }
        return o;
    }

    static JsonObject option(String id, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("label", label);
        return o;
    }

    static JsonArray options(Map<String, String> labels) {
        JsonArray a = new JsonArray();
        labels.forEach((id, label) -> a.add(option(id, label)));
        return a;
    }

    /**
     * payee_id: the days a payment can be sent on, from today for 60 days but weekends, each with the day it
     * reaches the payee; iPay's recurring_frequency and recurring_params keep those that reach it on the chosen weekday
     * or day of the month. message: {standard: [{id, name, description, send_date, deliver_date}]}; defaultDate: the first such day.
     */
    static Reply calendar(Call call) {
        payee(call);
        JsonArray standard = new JsonArray();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 60; i++, day = day.plusDays(1)) {
            if (businessDay(day) && IpayServices.onDay(call.get("recurring_frequency"), call.get("recurring_params"), deliveryDay(day))) {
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

    /**
     * payee_id, accountnumber, amount, and the send day: date (basic), or recurring_start_date, the day the payee is
     * paid by when the bank's options use the deliver-by model; memo; a repeating recurring_frequency ends after
     * recurring_count payments, on recurring_end_date or when cancelled. A payment dated today leaves the account at once.
     */
    static Reply addPayment(Call call) {
        Payment p = new Payment();
        p.id = call.bank.newId("BP");
        p.uid = call.user().uid;
        p.payee = payee(call);
        return schedule(call, p);
    }

    /** Fills a new payment from the call and schedules it; one dated today leaves the account at once. */
    static Reply schedule(Call call, Payment p) {
        String refusal = fill(call, p);
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        if (p.date.equals(LocalDate.now()) && p.from.available().compareTo(p.amount) < 0) {
            return Reply.fail("The amount is more than the available balance of " + p.from.nickname + ".");
        }
        call.bank.billPayments.add(p);
        Reply reply = reply(call, "Your payment of " + Account.display(p.amount) + " to " + p.payee.get("name").getAsString()
                + " is scheduled for " + DAY.format(p.date) + ". Confirmation number " + p.id + ".");
        if (p.date.equals(LocalDate.now())) {
            book(call.bank, p);
        }
        return reply;
    }

    /**
     * Sets a payment's account (accountnumber or funding_account_id), amount, send day, recurrence and memo from the
     * call; the refusal, or null.
     */
    static String fill(Call call, Payment p) {
        p.from = call.ownAccount(call.get("funding_account_id") != null ? call.get("funding_account_id") : call.require("accountnumber"));
        p.amount = call.amount("amount");
        if (p.amount == null || p.amount.signum() <= 0) {
            return "Enter an amount greater than zero.";
        }
        LocalDate date = AccountServices.date(call, "date");
        if (date == null) {
            date = AccountServices.date(call, "recurring_start_date");
            if (date != null && call.bank.billPayOptions.get("useDeliverByDateModel").getAsBoolean()) {
                date = sendDay(date);
            }
        }
        if (date == null || date.isBefore(LocalDate.now()) || !businessDay(date)) {
            return "Choose a business day from today on.";
        }
        p.date = date;
        String frequency = call.get("recurring_frequency");
        p.frequency = frequency == null || frequency.equals("OneTime") || frequency.equals("Once") ? null : frequency;
        p.frequencyParams = p.frequency == null ? null : call.get("recurring_params");
        String count = call.get("recurring_count");
        p.remaining = p.frequency == null || count == null ? null : Integer.valueOf(count);
        p.endDate = p.frequency == null ? null : AccountServices.date(call, "recurring_end_date");
        p.termination = p.frequency == null ? null
                : p.remaining != null ? "UntilTotalTransfersMade" : p.endDate != null ? "UntilButNotAfterDate" : "UntilCanceled";
        p.memo = call.get("memo");
        return null;
    }

    /** The payment leaves its account today; a recurring one is kept in the history as sent and moves on to its next day. */
    static void book(Bank bank, Payment p) {
        p.from.post(new Txn(bank.newId("T"), p.date, "Bill payment to " + p.payee.get("name").getAsString(), p.amount.negate(), "debit", false));
        if (p.frequency == null) {
            p.done = true;
            return;
        }
        Payment sent = new Payment();
        sent.id = bank.newId("BP");
        sent.uid = p.uid;
        sent.payee = p.payee;
        sent.from = p.from;
        sent.amount = p.amount;
        sent.date = p.date;
        sent.memo = p.memo;
        sent.done = true;
        bank.billPayments.add(bank.billPayments.indexOf(p), sent);
        if (!advance(p)) {
            bank.billPayments.remove(p);
        }
    }

    /** A recurring payment moves on to its next day; false when the series has ended (a one-time payment has none). */
    static boolean advance(Payment p) {
        if (p.frequency == null || (p.remaining != null && --p.remaining <= 0)) {
            return false;
        }
        p.date = nextBusinessDay(p.frequency.startsWith("Week") ? p.date.plusWeeks(1) : p.date.plusMonths(1));
        return p.endDate == null || !p.date.isAfter(p.endDate);
    }

    /**
     * billpayment_id: a payment not sent yet is cancelled; with next_only (true) only its next payment. One already sent
     * is refused.
     */
    static Reply deletePayment(Call call) {
        return Reply.ok(cancel(call, "true".equals(call.get("next_only"))));
    }

    /** Cancels the caller's payment, or with next only its next payment (the series moves on); the message. */
    static String cancel(Call call, boolean next) {
        Payment p = payment(call);
        if (p.done) {
            throw new Call.Refusal("This payment has already been sent and cannot be cancelled.");
        }
        if (!next || !advance(p)) {
            call.bank.billPayments.remove(p);
        }
        return "Your " + (next && p.frequency != null ? "next payment" : "payment") + " of " + Account.display(p.amount) + " to "
                + p.payee.get("name").getAsString() + " is cancelled.";
    }

    /** The caller's payment named by billpayment_id (payment_id), or a refusal. */
    static Payment payment(Call call) {
        String id = call.get("payment_id") != null ? call.get("payment_id") : call.require("billpayment_id");
        for (Payment p : call.bank.billPayments) {
            if (p.id.equals(id) && p.uid.equals(call.user().uid)) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }

    /** iPay (impl) reads the reply's text as its message; basic and full bill pay read message.text. */
    static Reply reply(Call call, String text) {
        if (call.get("impl") != null) {
            return Reply.ok(text);
        }
        JsonObject m = new JsonObject();
        m.addProperty("text", text);
        return Reply.ok(m);
    }

    /** The caller's payee named by payee_id, or a refusal. */
    static JsonObject payee(Call call) {
        String id = call.require("payee_id");
        for (JsonElement e : call.user().payees) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Call.Refusal("The payee is not known.");
    }

    static boolean businessDay(LocalDate day) {
        return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate nextBusinessDay(LocalDate day) {
        while (!businessDay(day)) {
            day = day.plusDays(1);
        }
        return day;
    }

    static LocalDate deliveryDay(LocalDate send) {
        return businessDays(send, DELIVERY_DAYS);
    }

    /** The day a payment must be sent on to reach the payee by that day (the deliver-by model). */
    static LocalDate sendDay(LocalDate deliverBy) {
        return businessDays(deliverBy, -DELIVERY_DAYS);
    }

    /** The day that many business days after the day (before it, when negative). */
    private static LocalDate businessDays(LocalDate day, int days) {
        for (int left = Math.abs(days); left > 0; ) {
            day = day.plusDays(Integer.signum(days));
            if (businessDay(day)) {
                left--;
            }
        }
        return day;
    }
}
