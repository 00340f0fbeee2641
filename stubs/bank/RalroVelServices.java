// Stand-in for the bank's servers: merchant payments (ralrovel_* services): the merchants a member or a guest pays, the member's payments to them and the merchant's customers; and for the card gateway's token host that a card payment's card goes to first.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RalroVelServices {

    /** A merchant; payment_options are ach, cc and rdc (check image); the uids of the users who made it a favourite. */
    public static final class Merchant {
        public JsonObject json;
        public final Set<String> favoriteOf = new HashSet<>();

        String id() {
            return json.get("id").getAsString();
        }
    }

    /** A payment to a merchant: pending until it is processed on its day, cancelled while pending. */
    public static final class MerchantPayment {
        public String id;
        public String uid;
        public Merchant merchant;
        public BigDecimal amount;
        public String memo;
        public String invoiceNumber;
        public LocalDate submitted;
        public LocalDate date;
        /** ach, cc or rdc. */
        public String method;
        public String fromAccount;
        public byte[] invoiceImage;
        public String status = "Pending";
        /** A guest's name (a member's payments name the member). */
        public String payer;
    }

    /** Merchants, payments to them and each user's customers (seed.json's ralrovel). */
    public final List<Merchant> merchants = new ArrayList<>();
    public final List<MerchantPayment> payments = new ArrayList<>();
    public final JsonObject customers = new JsonObject();
    /** The tokens the card gateway's token host gave: token_value to the card's number and the merchant key it was made for. */
    public final Map<String, String[]> cardTokens = new HashMap<>();

    static void register(BankServer server) {
        server.register("ralrovel_payees", false, RalroVelServices::payees);
        server.register("ralrovel_payments", true, RalroVelServices::payments);
        server.register("ralrovel_customers", true, call -> {
            JsonObject m = new JsonObject();
            m.add("customers", call.bank.ralroVel.customers.has(call.user().uid)
                    ? call.bank.ralroVel.customers.get(call.user().uid) : new JsonArray());
            return Reply.ok(m);
        });
        server.register("ralrovel_favorite", true, call -> {
            Merchant merchant = merchant(call, call.require("payee_id"));
            if (Boolean.parseBoolean(call.get("favorite"))) {
                merchant.favoriteOf.add(call.user().uid);
            } else {
                merchant.favoriteOf.remove(call.user().uid);
            }
            return Reply.ok("Your favorites are saved.");
        });
        server.register("ralrovel_cancel_payment", true, RalroVelServices::cancel);
        server.register("ralrovel_calendar_info", false, RalroVelServices::calendar);
        server.register("bank_name_lookup", false, call -> {
            String bank = BANKS.get(call.require("aba_number"));
            return bank == null ? Reply.fail("No bank has this routing number.") : Reply.ok(bank);
        });
        server.register("ralrovel_ach_payment", false, RalroVelServices::submit);
        server.register("ralrovel_check_payment", false, RalroVelServices::submit);
        server.register("ralrovel_update_payment", false, call -> {
            memberOnDevice(call);
            if (call.user() == null) {
                return Reply.fail("Log in to change a payment.");
            }
            MerchantPayment p = payment(call, call.require("payment_id"));
            if (!"Pending".equals(p.status)) {
                return Reply.fail("This payment has been processed and cannot be changed.");
            }
            p.amount = amount(call);
            p.date = day(call);
            p.memo = call.get("memo") == null ? "" : call.get("memo");
            return Reply.ok(text("Your payment of " + Account.display(p.amount) + " to "
                    + p.merchant.json.get("name").getAsString() + " is changed."));
        });
        server.register("ralrovel_payment_image", true, call -> {
            MerchantPayment p = payment(call, call.require("payment_id"));
            if (p.invoiceImage == null) {
                return Reply.fail("This payment has no invoice image.");
            }
            JsonObject m = new JsonObject();
            m.addProperty("image", Base64.getEncoder().encodeToString(p.invoiceImage));
            return Reply.ok(m);
        });
    }

    /** seed.json's ralrovel: {merchants [payee objects], customers {uid: [customer]}, payments [uid, merchant, ...]}. */
    static void load(Bank bank, JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            Merchant m = new Merchant();
            m.json = e.getAsJsonObject();
            bank.ralroVel.merchants.add(m);
        }
        seed.getAsJsonObject("customers").entrySet().forEach(c -> bank.ralroVel.customers.add(c.getKey(), c.getValue()));
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            JsonObject o = e.getAsJsonObject();
            MerchantPayment p = new MerchantPayment();
            p.id = bank.newId("RV");
            p.uid = o.get("uid").getAsString();
            for (Merchant m : bank.ralroVel.merchants) {
                if (m.id().equals(o.get("merchant").getAsString())) {
                    p.merchant = m;
                }
            }
            p.amount = new BigDecimal(o.get("amount").getAsString());
            p.memo = o.get("memo").getAsString();
            p.invoiceNumber = o.get("invoice_number").getAsString();
            p.method = o.get("method").getAsString();
            p.fromAccount = o.get("from").getAsString();
            p.submitted = LocalDate.now().minusDays(o.get("days_ago").getAsLong());
            p.date = LocalDate.now().plusDays(o.get("in_days").getAsLong());
            p.status = p.date.isAfter(LocalDate.now()) ? "Pending" : "Processed";
            p.invoiceImage = o.has("invoice_image") ? Base64.getDecoder().decode(o.get("invoice_image").getAsString()) : null;
            bank.ralroVel.payments.add(p);
        }
    }

    /**
     * message: {payees (favorite for the user), user (a member's name, address and view_customers), frequencies,
     * ach_frequencies, terminate_conditions}; for a guest no user.
     */
    static Reply payees(Call call) {
        call.session = call.bank.liveSession(call.get("session"));
        User user = call.user();
        JsonObject m = new JsonObject();
        JsonArray payees = new JsonArray();
        for (Merchant merchant : call.bank.ralroVel.merchants) {
            JsonObject o = merchant.json.deepCopy();
            o.addProperty("favorite", user != null && merchant.favoriteOf.contains(user.uid));
            payees.add(o);
        }
        m.add("payees", payees);
        if (user != null) {
            JsonObject u = new JsonObject();
            u.addProperty("first_name", user.firstName);
            u.addProperty("last_name", user.lastName);
            u.addProperty("email", user.email);
            u.addProperty("view_customers", call.bank.ralroVel.customers.has(user.uid));
            m.add("user", u);
        }
        m.add("frequencies", options("OneTime", "One time", "Monthly", "Monthly"));
        m.add("ach_frequencies", options("OneTime", "One time", "Monthly", "Monthly"));
        m.add("terminate_conditions", options("UntilCanceled", "Until I cancel", "UntilTotalPayments", "Number of payments"));
        return Reply.ok(m);
    }

    private static JsonArray options(String... idsAndNames) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("id", idsAndNames[i]);
            o.addProperty("name", idsAndNames[i + 1]);
            a.add(o);
        }
        return a;
    }

    /** Routing numbers the stand-in knows, with their banks' names. */
    static final java.util.Map<String, String> BANKS = new java.util.HashMap<>();

    static {
        // Only these two routing numbers resolve in this stub, so bank_name_lookup and an ACH
        // payment refuse every other routing number, even a valid one, whereas a real
        // routing-number lookup resolves any number listed in the ABA routing directory.
        BANKS.put("031100102", "First United Bank");
        BANKS.put("011000015", "Federal Reserve Bank of Boston");
    }

    /** A payment of one merchant payment is at most this. */
    static final BigDecimal LIMIT = new BigDecimal("5000.00");

    /** payee_id, payee_type: message {calendarInfo (the next 30 weekdays from tomorrow), limitInfo}. */
    static Reply calendar(Call call) {
        merchant(call, call.require("payee_id"));
        JsonObject info = new JsonObject();
        JsonArray days = new JsonArray();
        LocalDate day = LocalDate.now();
        while (days.size() < 30) {
            day = day.plusDays(1);
            if (BillPayServices.businessDay(day)) {
                if (days.size() == 0) {
                    info.addProperty("start_date", BillPayServices.DAY.format(day));
                }
                days.add(day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            }
        }
        info.addProperty("end_date", BillPayServices.DAY.format(day));
        info.add("available_dates", days);
        info.addProperty("title", "Payment date");
        JsonObject limits = new JsonObject();
        limits.addProperty("ach_user_debit_transaction_limit", LIMIT.toPlainString());
        JsonObject m = new JsonObject();
        m.add("calendarInfo", info);
        m.add("limitInfo", limits);
        return Reply.ok(m);
    }

    /**
     * A new payment by bank account (from_accountnumber, from_routingnumber, from_accounttype, name_on_account) or check
     * image (checkimagefront, invoiceimage) of a member or a guest (payer_*): payee_id, amount, payment_date, memo,
     * invoice_number. message {text, payment_without_login (a guest's), paymentid}.
     */
    static Reply submit(Call call) {
        memberOnDevice(call);
        MerchantPayment p = new MerchantPayment();
        p.merchant = merchant(call, call.require("payee_id"));
        p.method = call.service.equals("ralrovel_ach_payment") ? "ach" : "rdc";
        p.amount = amount(call);
        p.date = day(call);
        p.submitted = LocalDate.now();
        p.memo = call.get("memo") == null ? "" : call.get("memo");
        p.invoiceNumber = call.get("invoice_number") == null ? "" : call.get("invoice_number");
        if (p.method.equals("ach")) {
            if (BANKS.get(call.require("from_routingnumber")) == null) {
                return Reply.fail("No bank has this routing number.");
            }
            p.fromAccount = call.require("from_accountnumber");
        } else {
            call.require("checkimagefront");
            p.fromAccount = "";
            p.invoiceImage = call.get("invoiceimage") == null ? null : Base64.getDecoder().decode(call.get("invoiceimage"));
        }
        p.uid = call.user() == null ? null : call.user().uid;
        p.payer = call.require("payer_first_name") + " " + call.require("payer_last_name");
        p.id = call.bank.newId("RV");
        call.bank.ralroVel.payments.add(p);
        JsonObject m = text("Your payment of " + Account.display(p.amount) + " to " + p.merchant.json.get("name").getAsString()
                + " is scheduled for " + BillPayServices.DAY.format(p.date) + ".");
        m.addProperty("payment_without_login", p.uid == null);
        m.addProperty("paymentid", p.id);
        return Reply.ok(m);
    }

    /**
     * The card gateway's token host: a card {number, exp_month, exp_year, cvc} sent with a merchant's public key (Basic
     * authorization's user name, in the URL-safe alphabet) gets a token_value; a refused one {error {code,
     * message}} (HTTP 400).
     */
    static JsonObject token(Bank bank, String authorization, String body) {
        String key = authorization == null || !authorization.startsWith("Basic ") ? ""
                : new String(Base64.getUrlDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).replaceFirst(":$", "");
        JsonObject card = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("card");
        String number = card.get("number").getAsString();
        // This stub checks only that the card number is 12 to 19 digits and skips the Luhn
        // checksum, so a mistyped number of the right length still gets a token here; a real card
        // gateway's tokenizer rejects a number that fails the Luhn check.
        String refusal = bank.ralroVel.merchants.stream().noneMatch(m -> key.equals(m.json.get("merchant_key").getAsString()))
                ? "The public key is not valid." : !number.matches("\\d{12,19}") ? "The card number is not valid."
                : YearMonth.of(card.get("exp_year").getAsInt(), card.get("exp_month").getAsInt()).isBefore(YearMonth.now())
                ? "The card has expired." : !card.get("cvc").getAsString().matches("\\d{3,4}") ? "The security code is not valid." : null;
        JsonObject reply = new JsonObject();
        if (refusal != null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "2");
            error.addProperty("message", refusal);
            reply.add("error", error);
        } else {
            String token = "supt_" + bank.newId("TK");
            bank.ralroVel.cardTokens.put(token, new String[] {number, key});
            reply.addProperty("object", "token");
            reply.addProperty("token_type", "supt");
            reply.addProperty("token_value", token);
        }
        return reply;
    }

    /**
     * A member's payment carries no session (the app leaves it out for a logged-in member): the member is the one
     * logged in on the device (did); a guest's is its own.
     */
    private static void memberOnDevice(Call call) {
        call.session = call.bank.liveSession(call.get("session"));
        for (Bank.Session s : new ArrayList<>(call.bank.sessions.values())) {
            if (call.session == null && s.did != null && s.did.equals(call.get("did"))) {
                call.session = call.bank.liveSession(s.id);
            }
        }
    }

    private static JsonObject text(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("text", text);
        return m;
    }

    private static BigDecimal amount(Call call) {
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            throw new Call.Refusal("Enter an amount.");
        }
        if (amount.compareTo(LIMIT) > 0) {
            throw new Call.Refusal("A payment to a merchant is at most " + Account.display(LIMIT) + ".");
        }
        return amount;
    }

    private static LocalDate day(Call call) {
        LocalDate day = LocalDate.parse(call.require("payment_date"), BillPayServices.DAY);
        if (day.isBefore(LocalDate.now())) {
            throw new Call.Refusal("The payment date has passed.");
        }
        return day;
    }

    /** offset, limit, status, name, from_amount, to_amount: message {pending, processed} of the user's payments, newest first. */
    static Reply payments(Call call) {
        int offset = call.get("offset") == null ? 0 : Integer.parseInt(call.get("offset"));
        int limit = call.get("limit") == null ? 20 : Integer.parseInt(call.get("limit"));
        BigDecimal from = call.get("from_amount") == null ? null : call.amount("from_amount");
        BigDecimal to = call.get("to_amount") == null ? null : call.amount("to_amount");
        String name = call.get("name");
        JsonArray pending = new JsonArray();
        JsonArray processed = new JsonArray();
        int index = 0;
        for (int i = call.bank.ralroVel.payments.size() - 1; i >= 0; i--) {
            MerchantPayment p = call.bank.ralroVel.payments.get(i);
            String merchantName = p.merchant.json.get("name").getAsString();
            if (!call.user().uid.equals(p.uid) || call.get("status") != null && !call.get("status").equalsIgnoreCase(p.status)
                    || from != null && p.amount.compareTo(from) < 0 || to != null && p.amount.compareTo(to) > 0
                    || name != null && !merchantName.toLowerCase().contains(name.toLowerCase())) {
                continue;
            }
            if (index++ >= offset && pending.size() + processed.size() < limit) {
                ("Pending".equals(p.status) ? pending : processed).add(paymentJson(call.bank, p));
            }
        }
        JsonObject m = new JsonObject();
        m.add("pending", pending);
        m.add("processed", processed);
        return Reply.ok(m);
    }

    static JsonObject paymentJson(Bank bank, MerchantPayment p) {
        User payer = bank.user(p.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("to_accountnumber", p.merchant.id());
        o.addProperty("payee", p.merchant.json.get("name").getAsString());
        o.addProperty("payer", payer.firstName + " " + payer.lastName);
        o.addProperty("payer_address", "");
        o.addProperty("payer_city", "");
        o.addProperty("payer_state", "");
        o.addProperty("payer_zip_code", "");
        o.addProperty("phone", "");
        o.addProperty("email", payer.email);
        o.addProperty("invoice_number", p.invoiceNumber);
        o.addProperty("amount4display", Account.display(p.amount));
        o.addProperty("memo", p.memo);
        o.addProperty("submitted_date", BillPayServices.DAY.format(p.submitted));
        o.addProperty("paymentdate", BillPayServices.DAY.format(p.date));
        o.addProperty("status", p.status);
        o.addProperty("paymentmethod", p.method);
        String masked = "*" + p.fromAccount.substring(Math.max(0, p.fromAccount.length() - 4));
        if (p.method.equals("ach")) {
            o.addProperty("from_routingnumber", "031100102");
            o.addProperty("from_accountIDFormatted", masked);
        } else if (p.method.equals("cc")) {
            o.addProperty("card_type", "VISA");
            o.addProperty("from_cardIDFormatted", masked);
        } else if (p.method.equals("rdc")) {
            o.addProperty("check_image_front_filename", p.id + "-front.jpg");
            o.addProperty("invoice_image", p.invoiceImage == null ? null : p.id + "-invoice.jpg");
        }
        return o;
    }

    /** payment_id: a pending payment is cancelled (gone). */
    static Reply cancel(Call call) {
        MerchantPayment p = payment(call, call.require("payment_id"));
        if (!"Pending".equals(p.status)) {
            return Reply.fail("This payment has been processed and cannot be cancelled.");
        }
        call.bank.ralroVel.payments.remove(p);
        return Reply.ok("Your payment of " + Account.display(p.amount) + " to " + p.merchant.json.get("name").getAsString()
                + " is cancelled.");
    }

    private static Merchant merchant(Call call, String id) {
        for (Merchant m : call.bank.ralroVel.merchants) {
            if (m.id().equals(id)) {
                return m;
            }
        }
        throw new Call.Refusal("The merchant is not known.");
    }

    private static MerchantPayment payment(Call call, String id) {
        for (MerchantPayment p : call.bank.ralroVel.payments) {
            if (p.id.equals(id) && call.user().uid.equals(p.uid)) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }
}
