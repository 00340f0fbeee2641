// Stand-in for the bank's servers: picture pay (pp* services): payees, one-time and recurring payments to them, payments of a photographed bill (submitpicturepayment, onetimepicturepayment, picturepaymentimage) and the e-bill page (ebillpresentment).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PicturePayServices {
    /** Frequencies of a payee's recurring payments by id, with their labels (the app adds one-time itself). */
    static final Map<String, String> FREQUENCIES = new LinkedHashMap<>();
    /** What a recurring payment does on a day the bank is closed, by option, with its label. */
    static final Map<String, String> NON_BUSINESS = new LinkedHashMap<>();

    static {
        FREQUENCIES.put("Weekly", "Weekly");
        FREQUENCIES.put("Monthly", "Monthly");
        NON_BUSINESS.put("before", "Send it the business day before");
        NON_BUSINESS.put("after", "Send it the next business day");
    }

    /** A payee; its id is also the template id of its recurring payments. */
    public static final class Payee {
        public String id;
        public String uid;
        public String name;
        public String nickname;
        public String accountNumber;
        public Account from;
        /** street, unit, city, state, zip. */
        public JsonObject address = new JsonObject();
    }

    /** A payment to a payee, one-time or the next one of its payee's recurring payments (frequency set). */
    public static final class Payment {
        public String id;
        public String uid;
        public Payee payee;
        public Account from;
        public BigDecimal amount;
        /** The day it is sent on; it reaches the payee DELIVERY_DAYS business days later. */
        public LocalDate date;
        public String memo;
        /** The bill it pays, photographed. */
        public String pictureId;
        public String frequency;
        /** UntilCanceled, UntilTotalTransfersMade (remaining payments) or UntilButNotAfterDate (endDate). */
        public String termination;
        public Integer remaining;
        public LocalDate endDate;
        /** before or after: where a recurring payment moves when its day is not a business day. */
        public String nonBusiness;
        /** Sent: it moved the money. */
        public boolean done;
    }

    private PicturePayServices() {
    }

    static void register(BankServer server) {
        server.register("ppbillpayments", true, PicturePayServices::billPayments);
        server.register("ppbillpayments_bypayee", true, PicturePayServices::byPayee);
        server.register("ppaddpayee", true, PicturePayServices::addPayee);
        server.register("ppupdatepayee", true, PicturePayServices::updatePayee);
        server.register("ppdeletepayee", true, PicturePayServices::deletePayee);
        server.register("ppcalendarinfo", true, PicturePayServices::calendar);
        server.register("pponetimebillpayment", true, PicturePayServices::oneTime);
        server.register("ppupdateonetimebillpayment", true, PicturePayServices::oneTime);
        server.register("ppschedulebillpayment", true, PicturePayServices::schedule);
        server.register("ppupdateschedulebillpayment", true, PicturePayServices::schedule);
        server.register("ppdeletebillpayment", true, PicturePayServices::deletePayment);
        server.register("ppcancelschedulebillpayment", true, PicturePayServices::cancelSchedule);
        server.register("submitpicturepayment", true, PicturePayServices::submitPicture);
        server.register("onetimepicturepayment", true, PicturePayServices::pictureOneTime);
        server.register("picturepaymentimage", true, PicturePayServices::picture);
        server.register("ebillpresentment", true, call -> {
            JsonObject m = new JsonObject();
            m.addProperty("url", "{server}/web/ebill.html");
            m.addProperty("format", "html");
            return Reply.ok(m);
        });
    }

    /**
     * seed.json's picture_payees: uid, name, nickname, accountnumber, fromaccountnumber, address, and a payment of amount:
     * sent paid_days_ago, or due in_days (recurring at frequency).
     */
    static void load(Bank bank, JsonArray seed) {
        for (JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            Payee p = new Payee();
            p.id = bank.newId("PP");
            p.uid = o.get("uid").getAsString();
            fill(bank, p, o.get("name").getAsString(), o);
            bank.picturePayees.add(p);
            if (o.has("amount")) {
                Payment paid = new Payment();
                paid.id = bank.newId("PPM");
                paid.uid = p.uid;
                paid.payee = p;
                paid.from = p.from;
                paid.amount = new BigDecimal(o.get("amount").getAsString());
                paid.memo = "";
                paid.done = o.has("paid_days_ago");
                paid.date = paid.done ? LocalDate.now().minusDays(o.get("paid_days_ago").getAsLong())
                        : BillPayServices.nextBusinessDay(LocalDate.now().plusDays(o.get("in_days").getAsLong()));
                if (o.has("frequency")) {
                    paid.frequency = o.get("frequency").getAsString();
                    paid.termination = "UntilCanceled";
                    paid.nonBusiness = "after";
                }
                bank.picturePayments.add(paid);
            }
        }
    }

    private static void fill(Bank bank, Payee p, String name, JsonObject o) {
        p.name = name;
        p.nickname = o.has("nickname") && !o.get("nickname").isJsonNull() ? o.get("nickname").getAsString() : null;
        p.accountNumber = o.get("accountnumber").getAsString();
        p.from = bank.account(o.get("fromaccountnumber").getAsString());
        if (o.has("address")) {
            p.address = o.get("address").isJsonObject() ? o.getAsJsonObject("address")
                    : JsonParser.parseString(o.get("address").getAsString()).getAsJsonObject();
        }
    }

    /**
     * message: {enabled and ppb_api_enabled (off: the calendars are of send days), show_alternate_dates, send_first,
     * show_last_payment, payee_fields, nonbusinessdayrecords, frequencies, payees, payments (newest first)}.
     */
    static Reply billPayments(Call call) {
        User user = call.user();
        JsonObject m = new JsonObject();
        m.addProperty("enabled", false);
        m.addProperty("ppb_api_enabled", false);
        m.addProperty("show_alternate_dates", true);
        m.addProperty("send_first", true);
        m.addProperty("show_last_payment", true);
        JsonArray fields = new JsonArray();
        fields.add("DISPLAYNAME");
        fields.add("PAYER");
        m.add("payee_fields", fields);
        JsonArray records = new JsonArray();
        NON_BUSINESS.forEach((option, label) -> records.add(nonBusiness(option)));
        m.add("nonbusinessdayrecords", records);
        m.add("frequencies", BillPayServices.options(FREQUENCIES));
        JsonArray payees = new JsonArray();
        for (Payee p : call.bank.picturePayees) {
            if (p.uid.equals(user.uid)) {
                payees.add(payeeJson(call.bank, p));
            }
        }
        m.add("payees", payees);
        JsonArray payments = new JsonArray();
        for (int i = call.bank.picturePayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.picturePayments.get(i);
            if (p.uid.equals(user.uid)) {
                payments.add(paymentJson(p));
            }
        }
        m.add("payments", payments);
        return Reply.ok(m);
    }

    /** payee_id: message {scheduledpayments, historypayments (newest first)}. */
    static Reply byPayee(Call call) {
        Payee payee = payee(call, call.require("payee_id"));
        JsonArray scheduled = new JsonArray();
        JsonArray history = new JsonArray();
        for (int i = call.bank.picturePayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.picturePayments.get(i);
            if (p.payee == payee) {
                (p.done ? history : scheduled).add(paymentJson(p));
            }
        }
        JsonObject m = new JsonObject();
        m.add("scheduledpayments", scheduled);
        m.add("historypayments", history);
        return Reply.ok(m);
    }

    static JsonObject payeeJson(Bank bank, Payee p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("name_suffix", "*" + p.accountNumber.substring(Math.max(0, p.accountNumber.length() - 4)));
        o.addProperty("nickname", p.nickname);
        o.addProperty("accountnumber", p.accountNumber);
        o.addProperty("fromaccountnumber", p.from.number);
        o.add("address", p.address.size() == 0 ? null : p.address); // a bill's picture gives its payee none
        Payment last = null;
        for (Payment x : bank.picturePayments) {
            if (x.payee == p && x.done) {
                last = x;
            } else if (x.payee == p && x.frequency != null) {
                o.add("recurringpayment", paymentJson(x));
            }
        }
        if (last != null) {
            o.addProperty("lastpaymentamount", Account.plain(last.amount));
            o.addProperty("lastpaymentdate", BillPayServices.DAY.format(last.date));
        }
        return o;
    }

    static JsonObject paymentJson(Payment p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("payee_id", p.payee.id);
        o.addProperty("amount", Account.plain(p.amount));
        o.addProperty("accountnumber", p.from.number);
        o.addProperty("memo", p.memo == null ? "" : p.memo);
        o.addProperty("date", BillPayServices.DAY.format(p.date));
        o.addProperty("deliverbydate", BillPayServices.DAY.format(BillPayServices.deliveryDay(p.date)));
        if (p.pictureId != null) {
            o.addProperty("picture_id", p.pictureId);
        }
        o.addProperty("cancellable", !p.done);
        o.add("deliveryoption", deliveryOption(p.date));
        if (p.frequency != null) {
            o.addProperty("template_id", p.payee.id);
            o.add("nonbusinessdayoption", nonBusiness(p.nonBusiness));
            JsonObject r = new JsonObject();
            r.addProperty("frequency_id", p.frequency);
            r.addProperty("frequency_label", FREQUENCIES.get(p.frequency));
            r.addProperty("terminatecondition", p.termination);
            r.addProperty("untiltotalpayments", p.remaining);
            r.addProperty("untilbutnotafterdate", p.endDate == null ? null : BillPayServices.DAY.format(p.endDate));
            o.add("recurrence", r);
        }
        return o;
    }

    private static JsonObject nonBusiness(String option) {
        JsonObject o = new JsonObject();
        o.addProperty("id", option);
        o.addProperty("option", option);
        o.addProperty("label", NON_BUSINESS.get(option));
        return o;
    }

    /** The standard delivery of a payment sent on the day: id, name, description, fee, send_date, deliver_date, deliverydate. */
    private static JsonObject deliveryOption(LocalDate send) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "standard");
        o.addProperty("name", "Standard");
        o.addProperty("description", BillPayServices.DELIVERY_DAYS + " business days");
        o.addProperty("fee", "0.00");
        o.addProperty("send_date", BillPayServices.DAY.format(send));
        o.addProperty("deliver_date", BillPayServices.DAY.format(BillPayServices.deliveryDay(send)));
        o.addProperty("deliverydate", BillPayServices.DAY.format(BillPayServices.deliveryDay(send)));
        return o;
    }

    /** The days a payment can be sent on, from today for 60 days but weekends: {standard: [...], expedited: []}. */
    private static JsonObject calendarOptions() {
        JsonArray standard = new JsonArray();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 60; i++, day = day.plusDays(1)) {
            if (BillPayServices.businessDay(day)) {
                standard.add(deliveryOption(day));
            }
        }
        JsonObject options = new JsonObject();
        options.add("standard", standard);
        options.add("expedited", new JsonArray());
        return options;
    }

    /** calendartype, payee_id: message {calendaroptions}. */
    static Reply calendar(Call call) {
        payee(call, call.require("payee_id"));
        JsonObject m = new JsonObject();
        m.add("calendaroptions", calendarOptions());
        return Reply.ok(m);
    }

    /** payeename, nickname, accountnumber, fromaccountnumber, address (JSON text): a new payee. */
    static Reply addPayee(Call call) {
        Payee p = new Payee();
        p.id = call.bank.newId("PP");
        p.uid = call.user().uid;
        String refusal = fill(call, p, call.get("payeename"));
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        call.bank.picturePayees.add(p);
        return Reply.ok(p.name + " was added to your payees.");
    }

    /** template_id and the fields of ppaddpayee but the name: the payee changed. */
    static Reply updatePayee(Call call) {
        Payee p = payee(call, call.require("template_id"));
        String refusal = fill(call, p, p.name);
        return refusal != null ? Reply.fail(refusal) : Reply.ok(p.name + " was saved.");
    }

    private static String fill(Call call, Payee p, String name) {
        if (name == null || call.get("accountnumber") == null) {
            return "Enter the payee's name and your account number with the payee.";
        }
        JsonObject o = new JsonObject();
        call.params.forEach(o::addProperty);
        call.ownAccount(call.require("fromaccountnumber"));
        fill(call.bank, p, name, o);
        return null;
    }

    /** template_id: the payee, its payments not sent yet and its recurring payments are gone. */
    static Reply deletePayee(Call call) {
        Payee p = payee(call, call.require("template_id"));
        call.bank.picturePayees.remove(p);
        call.bank.picturePayments.removeIf(x -> x.payee == p && !x.done);
        return Reply.ok(p.name + " was deleted.");
    }

    /**
     * template_id, accountnumber, amount, date, deliveryoption_id, memo: a one-time payment to the payee; with payment_id
     * (ppupdateonetimebillpayment) that payment changed, a recurring one then paid this once only. One dated today is
     * sent at once. Reply: the text, confirmationNumber and expectedDeliveryDate.
     */
    static Reply oneTime(Call call) {
        Payment p = call.get("payment_id") != null ? payment(call, call.get("payment_id")) : new Payment();
        if (p.done) {
            return Reply.fail("This payment has already been sent and cannot be changed.");
        }
        Payee payee = payee(call, call.require("template_id"));
        String refusal = fill(call, p, payee, "amount", "date");
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        p.frequency = null;
        return submit(call, p, "Your payment of " + Account.display(p.amount) + " to " + payee.name + " is scheduled")
                .with("confirmationNumber", p.id).with("expectedDeliveryDate", BillPayServices.DAY.format(BillPayServices.deliveryDay(p.date)));
    }

    /**
     * template_id, accountnumber, amount, frequency, terminatecondition (untiltotalpayments, untilbutnotafterdate),
     * startingdate, nonbusinessdayoption, memo: the payee's recurring payments, new (ppschedulebillpayment) or changed.
     */
    static Reply schedule(Call call) {
        Payee payee = payee(call, call.require("template_id"));
        Payment p = null;
        for (Payment x : call.bank.picturePayments) {
            if (x.payee == payee && x.frequency != null) {
                p = x;
            }
        }
        boolean update = call.service.equals("ppupdateschedulebillpayment");
        if (p == null && update || p != null && !update) {
            return Reply.fail(update ? "This payee has no recurring payments." : "This payee already has recurring payments.");
        }
        if (p == null) {
            p = new Payment();
        }
        String frequency = call.get("frequency");
        String end = call.get("terminatecondition");
        Integer count = call.get("untiltotalpayments") == null ? null : Integer.valueOf(call.get("untiltotalpayments"));
        String refusal = !FREQUENCIES.containsKey(frequency) ? "Choose how often the payment repeats."
                : "UntilTotalTransfersMade".equals(end) && (count == null || count < 2) ? "Enter 2 or more payments."
                : fill(call, p, payee, "amount", "startingdate");
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        p.frequency = frequency;
        p.termination = end == null ? "UntilCanceled" : end;
        p.remaining = "UntilTotalTransfersMade".equals(end) ? count : null;
        p.endDate = "UntilButNotAfterDate".equals(end) ? AccountServices.date(call, "untilbutnotafterdate") : null;
        p.nonBusiness = NON_BUSINESS.containsKey(call.get("nonbusinessdayoption")) ? call.get("nonbusinessdayoption") : "after";
        return submit(call, p, "Your " + FREQUENCIES.get(frequency).toLowerCase() + " payments of " + Account.display(p.amount)
                + " to " + payee.name + " are scheduled from");
    }

    /**
     * The payment to the payee from accountnumber, of the amount and on the day under those keys, with its memo; or the
     * refusal of it (the payment then stays as it was).
     */
    private static String fill(Call call, Payment p, Payee payee, String amountKey, String dateKey) {
        Account from = call.ownAccount(call.require("accountnumber"));
        BigDecimal amount = call.amount(amountKey);
        LocalDate date = AccountServices.date(call, dateKey);
        if (amount == null || amount.signum() <= 0) {
            return "Enter an amount greater than zero.";
        }
        if (date == null || date.isBefore(LocalDate.now()) || !BillPayServices.businessDay(date)) {
            return "Choose a business day from today on.";
        }
        if (date.equals(LocalDate.now()) && from.available().compareTo(amount) < 0) {
            return "The amount is more than the available balance of " + from.nickname + ".";
        }
        p.payee = payee;
        p.from = from;
        p.amount = amount;
        p.date = date;
        p.memo = call.get("memo");
        return null;
    }

    /** Keeps the payment (a new one gets its id) and sends one dated today; the reply's text. */
    private static Reply submit(Call call, Payment p, String text) {
        if (p.id == null) {
            p.id = call.bank.newId("PPM");
            p.uid = call.user().uid;
            call.bank.picturePayments.add(p);
        }
        Reply reply = Reply.ok(text + " " + BillPayServices.DAY.format(p.date));
        if (p.date.equals(LocalDate.now())) {
            send(call.bank, p);
        }
        return reply;
    }

    /** The payment leaves its account; a recurring one is kept as sent and moves on to its next day. */
    static void send(Bank bank, Payment p) {
        p.from.post(new Txn(bank.newId("T"), p.date, "Bill payment to " + p.payee.name, p.amount.negate(), "debit", false));
        if (p.frequency == null) {
            p.done = true;
            return;
        }
        Payment sent = new Payment();
        sent.id = bank.newId("PPM");
        sent.uid = p.uid;
        sent.payee = p.payee;
        sent.from = p.from;
        sent.amount = p.amount;
        sent.date = p.date;
        sent.memo = p.memo;
        sent.done = true;
        bank.picturePayments.add(bank.picturePayments.indexOf(p), sent);
        if (!advance(p)) {
            bank.picturePayments.remove(p);
        }
    }

    /** A recurring payment moves on to its next day; false when its payments have ended. */
    static boolean advance(Payment p) {
        if (p.frequency == null || p.remaining != null && --p.remaining <= 0) {
            return false;
        }
        LocalDate next = p.frequency.equals("Weekly") ? p.date.plusWeeks(1) : p.date.plusMonths(1);
        while (!BillPayServices.businessDay(next)) {
            next = next.plusDays("before".equals(p.nonBusiness) ? -1 : 1);
        }
        p.date = next;
        return p.endDate == null || !p.date.isAfter(p.endDate);
    }

    /** payment_id: a payment not sent yet is cancelled; of recurring payments only this one, the next follows. */
    static Reply deletePayment(Call call) {
        Payment p = payment(call, call.require("payment_id"));
        if (p.done) {
            return Reply.fail("This payment has already been sent and cannot be cancelled.");
        }
        String text = "Your payment of " + Account.display(p.amount) + " on " + BillPayServices.DAY.format(p.date) + " to "
                + p.payee.name + " is cancelled.";
        if (!advance(p)) {
            call.bank.picturePayments.remove(p);
        }
        return Reply.ok(text);
    }

    /** template_id: the payee's recurring payments are cancelled. */
    static Reply cancelSchedule(Call call) {
        Payee payee = payee(call, call.require("template_id"));
        if (!call.bank.picturePayments.removeIf(x -> x.payee == payee && x.frequency != null && !x.done)) {
            return Reply.fail("This payee has no recurring payments.");
        }
        return Reply.ok("The recurring payments to " + payee.name + " are cancelled.");
    }

    /**
     * picture (Base64 JPEG of the bill): kept for the bank's staff, who read the payee and set it up for the payment.
     * message: {picture_id, calendaroptions}.
     */
    static Reply submitPicture(Call call) {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(call.require("picture"));
        } catch (IllegalArgumentException e) {
            return Reply.fail("The picture could not be read.");
        }
        String id = call.bank.newId("PIC");
        call.bank.billPictures.put(id, picture);
        JsonObject m = new JsonObject();
        m.addProperty("picture_id", id);
        m.add("calendaroptions", calendarOptions());
        return Reply.ok(m);
    }

    /**
     * picture_id, accountnumber, paymentamount, paymentdate, deliveryoption_id, memo: a one-time payment of the bill of
     * the picture, to the payee the bank sets up from it (named after the picture until its staff read it).
     */
    static Reply pictureOneTime(Call call) {
        String pictureId = call.require("picture_id");
        if (!call.bank.billPictures.containsKey(pictureId)) {
            return Reply.fail("The picture was not found.");
        }
        Payee payee = new Payee();
        Payment p = new Payment();
        String refusal = fill(call, p, payee, "paymentamount", "paymentdate");
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        payee.id = call.bank.newId("PP");
        payee.uid = call.user().uid;
        payee.name = "Bill picture " + pictureId;
        payee.accountNumber = pictureId;
        payee.from = p.from;
        call.bank.picturePayees.add(payee);
        p.pictureId = pictureId;
        return submit(call, p, "Your payment of " + Account.display(p.amount) + " for the bill in your picture is scheduled");
    }

    /** picture_id: message {picture (Base64)}. */
    static Reply picture(Call call) {
        byte[] picture = call.bank.billPictures.get(call.require("picture_id"));
        for (Payment p : call.bank.picturePayments) {
            if (picture != null && call.get("picture_id").equals(p.pictureId) && p.uid.equals(call.user().uid)) {
                JsonObject m = new JsonObject();
                m.addProperty("picture", Base64.getEncoder().encodeToString(picture));
                return Reply.ok(m);
            }
        }
        return Reply.fail("The picture was not found.");
    }

    private static Payee payee(Call call, String id) {
        for (Payee p : call.bank.picturePayees) {
            if (p.id.equals(id) && p.uid.equals(call.user().uid)) {
                return p;
            }
        }
        throw new Call.Refusal("The payee is not known.");
    }

    private static Payment payment(Call call, String id) {
        for (Payment p : call.bank.picturePayments) {
            if (p.id.equals(id) && p.uid.equals(call.user().uid)) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }
}
