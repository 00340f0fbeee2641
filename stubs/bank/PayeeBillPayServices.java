// Stand-in for the bank's servers: payee bill pay ("Pay Bills": billpay_payees, billpay_calendar, billpay_payee_add/_update/_delete with the add's steps, billpay_payment_create/_update/_cancel, billpay_rule_add/_update/_delete) to the payees of each user.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

public final class PayeeBillPayServices {
    /** Billers the bank pays electronically; the add steps offer them. Other payees are paid by check, mailed to them. */
    static final List<String> BILLERS = Arrays.asList("City Power & Light", "Metro Water", "Dover Gas Company");
    private static final String[] ADDRESS = {"address1", "address2", "city", "state", "zip_code"};

    private PayeeBillPayServices() {
    }

    static void register(BankServer server) {
        server.register("billpay_payees", true, PayeeBillPayServices::payees);
        server.register("billpay_calendar", true, PayeeBillPayServices::calendar);
        server.register("billpay_payee_add", true, PayeeBillPayServices::addPayee);
        server.register("billpay_payee_update", true, PayeeBillPayServices::updatePayee);
        server.register("billpay_payee_delete", true, PayeeBillPayServices::deletePayee);
        server.register("billpay_payment_create", true, c -> pay(c, null));
        server.register("billpay_payment_update", true, c -> pay(c, BillPayServices.payment(c)));
        server.register("billpay_payment_cancel", true, c -> text(BillPayServices.cancel(c, true)));
        server.register("billpay_rule_add", true, PayeeBillPayServices::saveRule);
        server.register("billpay_rule_update", true, PayeeBillPayServices::saveRule);
        server.register("billpay_rule_delete", true, PayeeBillPayServices::deleteRule);
    }

    /**
     * message: {settings, accounts (that can pay), payees (with their rules: reminders, and the payments that repeat),
     * payments (newest first), frequencies, terminate_conditions, tags}.
     */
    static Reply payees(Call call) {
        User user = call.user();
        JsonArray accounts = new JsonArray();
        for (Account a : call.bank.accountsOf(user)) {
            if (!a.hidden && "deposit".equals(a.category)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", a.number);
                o.addProperty("name", a.nickname);
                o.addProperty("primary", accounts.size() == 0);
                o.addProperty("account_number", a.idFormatted);
                o.addProperty("account_type", a.subtype);
                o.addProperty("balance", Account.plain(a.available()));
                accounts.add(o);
            }
        }
        JsonArray payees = new JsonArray();
        for (JsonElement e : user.payees) {
            JsonObject payee = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", payee.get("id"));
            o.add("name", payee.get("name"));
            o.add("nickname", payee.get("nickname"));
            o.add("account_number", payee.get("accountIDFormatted"));
            o.add("phone", payee.get("phone"));
            for (String key : ADDRESS) {
                o.add(key, payee.get(key));
            }
            JsonArray rules = payee.has("rules") ? payee.getAsJsonArray("rules").deepCopy() : new JsonArray();
            JsonArray scheduled = new JsonArray();
            JsonArray sent = new JsonArray();
            for (Payment p : call.bank.billPayments) {
                if (p.payee == payee) {
                    (p.done ? sent : scheduled).add(p.id);
                    if (!p.done && p.frequency != null) {
                        rules.add(rule(p));
                    }
                }
            }
            o.add("rules", rules);
            o.add("scheduled_payment_ids", scheduled);
            o.add("sent_payment_ids", sent);
            payees.add(o);
        }
        JsonArray payments = new JsonArray();
        for (int i = call.bank.billPayments.size() - 1; i >= 0; i--) {
            Payment p = call.bank.billPayments.get(i);
            if (p.uid.equals(user.uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.add("payee_id", p.payee.get("id"));
                o.add("payee_name", p.payee.get("name"));
                o.addProperty("funding_account_id", p.from.number);
                o.addProperty("amount", Account.plain(p.amount));
                o.addProperty("date", BillPayServices.DAY.format(p.date));
                o.addProperty("due_date", BillPayServices.DAY.format(BillPayServices.deliveryDay(p.date)));
                o.addProperty("memo", p.memo);
                o.addProperty("confirmation_code", p.id);
                o.addProperty("status", p.done ? "Processed" : "Scheduled");
                o.addProperty("cancelable", !p.done);
                o.addProperty("recurring", p.frequency != null);
                JsonObject method = BillPayServices.option("standard", "Standard");
                method.add("name", method.remove("label"));
                method.addProperty("fee", "0.00");
                o.add("delivery_option", method);
                payments.add(o);
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("scheduled_date_enabled", false);
        JsonObject m = new JsonObject();
        m.add("settings", settings);
        m.add("accounts", accounts);
        m.add("payees", payees);
        m.add("payments", payments);
        m.add("frequencies", BillPayServices.options(BillPayServices.FREQUENCIES));
        m.add("terminate_conditions", BillPayServices.options(BillPayServices.TERMINATIONS));
        m.add("tags", new JsonArray());
        return Reply.ok(m);
    }

    /** A payment that repeats, as its payee's rule of type Recurring (an automatic payment); its id is the payment's. */
    private static JsonObject rule(Payment p) {
        JsonObject r = new JsonObject();
        r.addProperty("id", p.id);
        r.addProperty("type", "Recurring");
        r.addProperty("rule_type", "Recurring");
        r.addProperty("rule_type_label", "Automatic payment");
        r.addProperty("amount", Account.plain(p.amount));
        r.addProperty("date", BillPayServices.DAY.format(p.date));
        r.addProperty("status", "Active");
        r.addProperty("funding_account_id", p.from.number);
        r.addProperty("frequency", p.frequency);
        r.addProperty("frequency_label", BillPayServices.FREQUENCIES.get(p.frequency));
        r.addProperty("terminate_condition", p.termination);
        r.addProperty("end_date", p.endDate == null ? null : BillPayServices.DAY.format(p.endDate));
        r.addProperty("instances", p.remaining);
        return r;
    }

    /** payee_id: the payee's calendar (as calendarinfo's) with its defaultDate in the message. */
    static Reply calendar(Call call) {
        Reply calendar = BillPayServices.calendar(call);
        JsonObject m = calendar.message.getAsJsonObject();
        m.add("defaultDate", calendar.toJson().get("defaultDate"));
        return Reply.ok(m);
    }

    /**
     * The add steps, from answers: without a name, the billers to choose from (prompt Merchant); then the account
     * number to confirm (AccountConfirmation), with the merchant the name is paid as (merchants); a biller the bank
     * does not pay electronically then needs the address checks are mailed to (AccountAddressPhone). The payee is
     * added at the last step: message {text, id}.
     */
    static Reply addPayee(Call call) {
        JsonObject a = answers(call);
        String prompt = str(a, "prompt");
        String name = str(a, "name");
        JsonObject m = new JsonObject();
        if (prompt == null || name == null) {
            JsonArray billers = new JsonArray();
            for (String biller : BILLERS) {
                JsonObject o = new JsonObject();
                o.addProperty("name", biller);
                o.addProperty("global", true);
                billers.add(o);
            }
            m.addProperty("prompt", "Merchant");
            m.add("merchants", billers);
            m.addProperty("text", "Choose the company you pay, or enter its name.");
            return Reply.ok(m);
        }
        if (str(a, "account_number") == null) {
            return Reply.fail("Enter the account number of your bill.");
        }
        boolean electronic = BILLERS.contains(name);
        if (prompt.equals("Merchant") || (prompt.equals("AccountConfirmation") && !electronic)) {
            m.addProperty("prompt", prompt.equals("Merchant") ? "AccountConfirmation" : "AccountAddressPhone");
            m.addProperty("text", prompt.equals("Merchant") ? "Confirm the account number." : "Enter the address we mail checks to.");
            JsonObject merchant = new JsonObject(); // the merchant the name is paid as: a biller (global) or by check
            merchant.addProperty("name", name);
            merchant.addProperty("global", electronic);
            m.add("merchants", new JsonArray());
            m.getAsJsonArray("merchants").add(merchant);
            return Reply.ok(m);
        }
        if (!electronic && (str(a, "address1") == null || str(a, "zip_code") == null)) {
            return Reply.fail("Enter the address of " + name + ".");
        }
        JsonObject payee = new JsonObject();
        payee.addProperty("id", call.bank.newId("P"));
        payee.addProperty("paymentMethod", electronic ? "Electronic" : "Check");
        call.user().payees.add(payee);
        save(payee, a);
        m.addProperty("text", name + " is added to your payees.");
        m.add("id", payee.get("id"));
        return Reply.ok(m);
    }

    /** payee_id and answers (name, nickname, account_number, phone, address): the payee changed. */
    static Reply updatePayee(Call call) {
        JsonObject payee = BillPayServices.payee(call);
        save(payee, answers(call));
        return text(payee.get("name").getAsString() + " is updated.");
    }

    /** The payee's values from answers; an account number (not the masked one it is shown by) changes its formatted one. */
    private static void save(JsonObject payee, JsonObject a) {
        for (String key : new String[]{"name", "nickname", "phone", "address1", "address2", "city", "state", "zip_code"}) {
            if (a.has(key)) {
                payee.add(key, a.get(key));
            }
        }
        if (!payee.has("nickname")) {
            payee.addProperty("nickname", "");
        }
        String number = str(a, "account_number");
        if (number != null && !number.startsWith("*")) {
            payee.addProperty("accountNumber", number);
            payee.addProperty("accountIDFormatted", "*" + number.substring(Math.max(0, number.length() - 4)));
        }
    }

    static Reply deletePayee(Call call) {
        return text(FullBillPayServices.deletePayee(call).message.getAsString());
    }

    /**
     * A new payment (payee_id) or a change of one (payment_id, the one occurrence of a series): funding_account_id,
     * amount, date, memo. A payee paid by check needs the address it is mailed to: without one the reply asks for it
     * (prompt AddDeliveryMethodProfile), and answers bring it.
     */
    static Reply pay(Call call, Payment changed) {
        JsonObject payee = changed != null ? changed.payee : BillPayServices.payee(call);
        Reply ask = deliveryAddress(call, payee);
        if (ask != null) {
            return ask;
        }
        if (changed != null) {
            return FullBillPayServices.update(call, true);
        }
        Payment p = new Payment();
        p.id = call.bank.newId("BP");
        p.uid = call.user().uid;
        p.payee = payee;
        return BillPayServices.schedule(call, p);
    }

    /** For a payee paid by check: the address from answers is kept; without one, the reply that asks for it. */
    private static Reply deliveryAddress(Call call, JsonObject payee) {
        JsonObject a = answers(call);
        if (str(a, "address1") != null && str(a, "zip_code") != null) {
            save(payee, a);
        }
        if (!"Check".equals(str(payee, "paymentMethod")) || str(payee, "address1") != null) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("prompt", "AddDeliveryMethodProfile");
        m.addProperty("text", "We mail a check to " + payee.get("name").getAsString() + ". Enter the address to mail it to.");
        return Reply.ok(m);
    }

    /**
     * A rule of the payee (payee_id; rule_id when changed): rule_type Recurring repeats a payment (funding_account_id,
     * amount, date, frequency, ending after instances or on end_date); Manual is a reminder of the amount due on date.
     */
    static Reply saveRule(Call call) {
        JsonObject payee = BillPayServices.payee(call);
        String id = call.get("rule_id");
        if (!"Manual".equals(call.get("rule_type"))) {
            Reply ask = deliveryAddress(call, payee);
            if (ask != null) {
                return ask;
            }
            call.params.put("payment_id", id);
            Payment p = id == null ? new Payment() : BillPayServices.payment(call);
            params(call);
            if (id == null) {
                p.id = call.bank.newId("BP");
                p.uid = call.user().uid;
                p.payee = payee;
                Reply reply = BillPayServices.schedule(call, p);
                return reply.code.equals("200") ? text("Automatic payments to " + payee.get("name").getAsString() + " are set up.") : reply;
            }
            String refusal = BillPayServices.fill(call, p);
            return refusal != null ? Reply.fail(refusal) : text("Automatic payments to " + payee.get("name").getAsString() + " are changed.");
        }
        if (!payee.has("rules")) {
            payee.add("rules", new JsonArray());
        }
        JsonObject r = reminder(payee, id);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", call.bank.newId("R"));
            payee.getAsJsonArray("rules").add(r);
        }
        r.addProperty("type", "Manual");
        r.addProperty("rule_type", "Manual");
        r.addProperty("rule_type_label", "Reminder");
        r.addProperty("amount", Account.plain(call.amount("amount")));
        r.addProperty("date", BillPayServices.DAY.format(AccountServices.date(call, "date")));
        r.addProperty("status", "Active");
        r.addProperty("frequency", call.get("frequency"));
        r.addProperty("frequency_label", BillPayServices.FREQUENCIES.get(call.get("frequency")));
        return text("We will remind you to pay " + payee.get("name").getAsString() + ".");
    }

    /** The rule's parameters under the names addbillpayment takes. */
    private static void params(Call call) {
        call.params.put("recurring_frequency", call.get("frequency"));
        call.params.put("recurring_count", call.get("instances"));
        call.params.put("recurring_end_date", call.get("end_date"));
    }

    private static JsonObject reminder(JsonObject payee, String id) {
        for (JsonElement e : payee.has("rules") ? payee.getAsJsonArray("rules") : new JsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** payee_id, rule_id: a reminder is gone; automatic payments end (the payments not sent yet are cancelled). */
    static Reply deleteRule(Call call) {
        JsonObject payee = BillPayServices.payee(call);
        JsonObject r = reminder(payee, call.require("rule_id"));
        if (r != null) {
            payee.getAsJsonArray("rules").remove(r);
            return text("The reminder for " + payee.get("name").getAsString() + " is deleted.");
        }
        call.params.put("payment_id", call.get("rule_id"));
        BillPayServices.cancel(call, false);
        return text("Automatic payments to " + payee.get("name").getAsString() + " are stopped.");
    }

    private static JsonObject answers(Call call) {
        String a = call.get("answers");
        return a == null ? new JsonObject() : JsonParser.parseString(a).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : null;
    }

    private static Reply text(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("text", text);
        return Reply.ok(m);
    }
}
