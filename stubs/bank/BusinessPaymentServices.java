// Stand-in for the bank's servers: business payments (Retail Plus): retailpayments, the payment calendar and limits (retailpaymentcalendarinfo), payees and batches (deleteretailpayee, deleteretailbatch, getretailbatch; added and changed by the pages web/retail_plus/*.html through saveretailpayee and saveretailbatch), standard and batch payments (created, scheduled, resubmitted, updated, approved, denied and deleted; a batch payment's entries by getretailbatchpaymentdetails), uploaded ACH files (approved or deleted), tax payments (initiatetaxpayment, deletetaxpayment), the business's mobile users (mobileusers, updatemobileuser) and the items waiting for the user's approval (approvals, approvaldetails, approvalaction).
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class BusinessPaymentServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyMMdd", Locale.US);
    private static final String AWAITING = "Awaiting Approval";

    /**
     * One business's payment data, kept with the user who logs in for it. Payees, batches, payments and tax payments
     * are kept in the form the services send them (payment JSON with the payee's fields; a batch payment keeps its
     * entries under "payees", which only its details send).
     */
    public static final class Business {
        public String businessId;
        public JsonObject options;
        public JsonArray methods;
        /** Limits of one payment: ach_credit, ach_debit, wire. */
        public JsonObject limits;
        public final List<JsonObject> payees = new ArrayList<>();
        public final List<JsonObject> batches = new ArrayList<>();
        public final List<JsonObject> payments = new ArrayList<>();
        public final List<JsonObject> taxPayments = new ArrayList<>();
        public JsonArray taxAuthorities;
        public JsonArray taxForms;
        public final List<JsonObject> mobileUsers = new ArrayList<>();
        /** Items for the user's approval: reference_id, date, description (HTML), amount, type, status, details (HTML). */
        public final List<JsonObject> approvals = new ArrayList<>();
    }

    private BusinessPaymentServices() {
    }

    static void register(BankServer server) {
        server.register("retailpayments", true, BusinessPaymentServices::payments);
        server.register("retailpaymentcalendarinfo", true, BusinessPaymentServices::calendar);
        server.register("deleteretailpayee", true, c -> removePayee(c, business(c)));
        server.register("deleteretailbatch", true, c -> removeBatch(c, business(c)));
        server.register("getretailbatch", true, c -> Reply.ok(batchJson(batch(business(c), c.require("batch_id")), true)));
        server.register("saveretailpayee", false, c -> savePayee(c, pageBusiness(c)));
        server.register("saveretailbatch", false, c -> saveBatch(c, pageBusiness(c)));
        server.register("createretailpayment", true, c -> create(c, false));
        server.register("createscheduleretailpluspayment", true, c -> create(c, true));
        server.register("resubmitretailpayment", true, c -> change(c, payment(c, "payment_id", "single"), false));
        server.register("updatescheduleretailpluspayment", true, c -> change(c, payment(c, "payment_id", "single"), true));
        server.register("initiateretailbatchpayment", true, c -> createBatch(c, false));
        server.register("createscheduleretailplusbatchpayment", true, c -> createBatch(c, true));
        server.register("resubmitretailbatchpayment", true, c -> changeBatch(c, false));
        server.register("updatescheduleretailplusbatchpayment", true, c -> changeBatch(c, true));
        server.register("getretailbatchpaymentdetails", true, c -> Reply.ok(payment(c, "batch_id", "batch")));
        server.register("approveretailpayment", true, c -> approve(c, payment(c, "payment_id", "single")));
        server.register("approveretailbatchpayment", true, c -> approve(c, payment(c, "batch_id", "batch")));
        server.register("approveachuploadedfilebatches", true, c -> approve(c, payment(c, "retailplusachbatchfileupload_id", "file")));
        server.register("denyretailpayment", true, c -> deny(c, payment(c, "payment_id", "single")));
        server.register("denyretailbatchpayment", true, c -> deny(c, payment(c, "batch_id", "batch")));
        server.register("deleteretailpayment", true, c -> delete(c, payment(c, "payment_id", "single"), "DELETE"));
        server.register("deletescheduleretailpluspayment", true, c -> delete(c, payment(c, "payment_id", "single"), "delete_schedule"));
        server.register("deleteretailbatchpayment", true, c -> delete(c, payment(c, "batch_id", "batch"), "DELETE"));
        server.register("deletescheduleretailplusbatchpayment", true, c -> delete(c, payment(c, "batch_id", "batch"), "delete_schedule"));
        server.register("deleteachuploadedfilebatches", true,
                c -> delete(c, payment(c, "retailplusachbatchfileupload_id", "file"), "DELETE"));
        server.register("initiatetaxpayment", true, BusinessPaymentServices::createTax);
        server.register("deletetaxpayment", true, BusinessPaymentServices::deleteTax);
        server.register("mobileusers", true, c -> Reply.ok(array(business(c).mobileUsers)));
        server.register("updatemobileuser", true, BusinessPaymentServices::updateUser);
        server.register("approvals", true, BusinessPaymentServices::approvals);
        server.register("approvaldetails", true, c -> Reply.ok(approval(c).get("details").getAsString()));
        server.register("approvalaction", true, BusinessPaymentServices::decide);
    }

    /**
     * seed.json's business of a user: options, paymentoptions, limits, payees, batches (with their entries), payments
     * (payee or batch or file; days from today to a business day, negative for a processed one), tax_authorities, tax_forms, tax_payments,
     * mobile_users and approvals.
     */
    static Business load(Bank bank, User user, JsonObject seed) {
        Business b = new Business();
        b.businessId = seed.get("business_id").getAsString();
        b.options = seed.getAsJsonObject("options");
        b.methods = seed.getAsJsonArray("paymentoptions");
        b.limits = seed.getAsJsonObject("limits");
        b.taxAuthorities = seed.getAsJsonArray("tax_authorities");
        b.taxForms = seed.getAsJsonArray("tax_forms");
        for (JsonElement e : seed.getAsJsonArray("payees")) {
            b.payees.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("batches")) {
            e.getAsJsonObject().addProperty("business_id", b.businessId);
            b.batches.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("mobile_users")) {
            b.mobileUsers.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("approvals")) {
            b.approvals.add(e.getAsJsonObject());
        }
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("id", s.get("id").getAsString());
            if (s.has("file")) {
                p.addProperty("is_fileinfo", true);
                p.addProperty("filename", s.get("file").getAsString());
                p.addProperty("totalcredits4Display", Account.display(new BigDecimal(s.get("credits").getAsString())));
                p.addProperty("totaldebits4Display", Account.display(BigDecimal.ZERO));
                p.addProperty("batchcount", s.get("entries").getAsInt());
                p.addProperty("payment_method", "ACH_FILE");
            } else if (s.has("batch")) {
                fillBatch(p, batch(b, s.get("batch").getAsString()), entries(batch(b, s.get("batch").getAsString())));
            } else {
                p.addProperty("payment_method", s.get("payment_method").getAsString());
                setAmount(p, new BigDecimal(s.get("amount").getAsString()));
                p.addProperty("is_credit", s.get("is_credit").getAsBoolean());
                copy(payee(b, s.get("payee").getAsString()), p);
            }
            p.addProperty("payment_method_4display", methodName(b, p.get("payment_method").getAsString()));
            p.addProperty("effectivedate", DAY.format(businessDay(today.plusDays(s.get("days").getAsLong()))));
            setAccount(bank, user, p, s.get("account").getAsString());
            p.addProperty("memo", s.has("memo") ? s.get("memo").getAsString() : null);
            origin(b, p, null);
            p.addProperty("initiator", s.get("initiator").getAsString());
            p.add("action_audit_logs", new JsonArray());
            log(p, s.get("initiator").getAsString(), "Created", null);
            setStatus(p, s.get("status").getAsString());
            b.payments.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("tax_payments")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("id", s.get("id").getAsString());
            t.addProperty("tax_authority", s.get("tax_authority").getAsString());
            t.addProperty("amount", s.get("amount").getAsString());
            t.addProperty("effectivedate", DAY.format(businessDay(today.plusDays(s.get("days").getAsLong()))));
            // The quarter that ended last.
            LocalDate quarter = today.withDayOfMonth(1).minusMonths((today.getMonthValue() - 1) % 3 + 1);
            t.addProperty("tax_period_end_date", PERIOD.format(quarter));
            fillTax(bank, user, b, t, s.get("form_number").getAsString(), s.get("account").getAsString(), null);
            t.addProperty("status", s.get("status").getAsString());
            b.taxPayments.add(t);
        }
        return b;
    }

    private static Business business(Call call) {
        Business b = call.bank.businesses.get(call.user().uid);
        if (b == null) {
            throw new Call.Refusal("Business payments are not set up for you. Please call us.");
        }
        return b;
    }

    /** The business of the user whose device posts the bank's page. */
    private static Business pageBusiness(Call call) {
        if (!call.pageSession()) {
            throw new Call.Refusal("Your session has expired. Please log in again.");
        }
        return business(call);
    }

    /**
     * message: options, paymentoptions, payees, batches (without their entries), scheduledpayments (not processed yet),
     * historypayments (processed), taxpayments, tax_authorities and tax_forms (the tax payment form's choices).
     */
    static Reply payments(Call call) {
        Business b = business(call);
        JsonObject m = new JsonObject();
        m.add("options", b.options);
        m.add("paymentoptions", b.methods);
        m.add("payees", array(b.payees));
        JsonArray batches = new JsonArray();
        for (JsonObject batch : b.batches) {
            batches.add(batchJson(batch, false));
        }
        m.add("batches", batches);
        JsonArray scheduled = new JsonArray();
        JsonArray history = new JsonArray();
        for (JsonObject p : b.payments) {
            JsonObject listed = p.deepCopy();
            listed.remove("payees");
            ("Processed".equals(p.get("status").getAsString()) ? history : scheduled).add(listed);
        }
        m.add("scheduledpayments", scheduled);
        m.add("historypayments", history);
        m.add("taxpayments", array(b.taxPayments));
        m.add("tax_authorities", b.taxAuthorities);
        m.add("tax_forms", b.taxForms);
        return Reply.ok(m);
    }

    /**
     * message: calendarInfo (the days each kind of payment can be made on: ACH credits from today as same-day, debits
     * from the next business day, wires, tax and batch payments; weekends closed; a batch's days as its standard delivery options) and limitInfo (one payment's limits).
     */
    static Reply calendar(Call call) {
        Business b = business(call);
        LocalDate today = LocalDate.now();
        LocalDate next = businessDay(today.plusDays(1));
        LocalDate last = today.plusDays(180);
        JsonObject c = new JsonObject();
        for (String key : new String[]{"same_day_date", "init_date", "min_date", "new_min_date"}) {
            c.addProperty(key, DAY.format(businessDay(today)));
        }
        for (String key : new String[]{"ach_credit_start_date", "ach_debit_start_date", "wire_start_date", "intl_wire_start_date",
                "start_date", "earliest_start_date"}) {
            c.addProperty(key, DAY.format(next));
        }
        for (String key : new String[]{"ach_credit_end_date", "ach_debit_end_date", "wire_end_date", "intl_wire_end_date",
                "max_date", "today_with_exception", "end_date", "latest_end_date"}) {
            c.addProperty(key, DAY.format(last));
        }
        c.addProperty("disable_saturday", true);
        c.addProperty("disable_sunday", true);
        c.add("holidays", new JsonArray());
        // The days a batch payment's calendar offers (its delivery options): each business day from the next one.
        JsonArray days = new JsonArray();
        for (LocalDate day = next; !day.isAfter(last); day = businessDay(day.plusDays(1))) {
            JsonObject option = new JsonObject();
            option.addProperty("id", "standard");
            option.addProperty("name", "Standard");
            option.addProperty("send_date", DAY.format(day));
            option.addProperty("deliver_date", DAY.format(day));
            days.add(option);
        }
        c.add("standard", days);
        JsonObject limits = new JsonObject();
        limits.add("ach_business_debit_transaction_limit", b.limits.get("ach_debit"));
        limits.add("ach_business_credit_transaction_limit", b.limits.get("ach_credit"));
        limits.add("wire_business_transaction_limit", b.limits.get("wire"));
        JsonObject m = new JsonObject();
        m.add("calendarInfo", c);
        m.add("limitInfo", limits);
        return Reply.ok(m);
    }

    // - - payees and batches - -

    static Reply removePayee(Call call, Business b) {
        JsonObject payee = payee(b, call.require("payee_id"));
        for (JsonObject p : b.payments) {
            if (payee.get("payee_id").equals(p.get("payee_id")) && !"Processed".equals(p.get("status").getAsString())) {
                return Reply.fail(name(payee) + " has payments waiting. Delete them first.");
            }
        }
        b.payees.remove(payee);
        return Reply.ok(name(payee) + " was deleted.");
    }

    static Reply removeBatch(Call call, Business b) {
        JsonObject batch = batch(b, call.require("batch_id"));
        b.batches.remove(batch);
        return Reply.ok(batch.get("name").getAsString() + " was deleted.");
    }

    /**
     * The payee page's form: payee_id (to change one) or a new payee with payee_name, payee_type, payee_reference_id,
     * payee_email, the address, payee_accountnumber, payee_accounttype, payee_bank_ABA_RT and the methods (is_ach,
     * is_wire with the receiving bank's wire_receivingbank_ABA_RT and wire_receivingbank_name).
     */
    static Reply savePayee(Call call, Business b) {
        JsonObject payee = call.get("payee_id") == null ? new JsonObject() : payee(b, call.get("payee_id"));
        // A wire recipient's routing number is its receiving bank's (the app posts it as payee_bank_ABA_RT).
        String routing = Boolean.parseBoolean(call.get("is_wire")) && call.get("wire_receivingbank_ABA_RT") != null
                ? call.get("wire_receivingbank_ABA_RT") : call.get("payee_bank_ABA_RT");
        if (routing == null || !routing.matches("\\d{9}")) {
            return Reply.fail("A routing number has nine digits.");
        }
        for (String key : new String[]{"payee_name", "payee_type", "payee_reference_id", "payee_email", "payee_street1",
                "payee_street2", "payee_city", "payee_state", "payee_postalcode", "payee_accountnumber", "payee_accounttype",
                "payee_bank_ABA_RT", "wire_receivingbank_ABA_RT", "wire_receivingbank_name", "ach_purpose", "ach_category"}) {
            if (call.get(key) != null) {
                payee.addProperty(key, call.get(key));
            }
        }
        payee.addProperty("is_ach", Boolean.parseBoolean(call.get("is_ach")));
        payee.addProperty("is_wire", Boolean.parseBoolean(call.get("is_wire")));
        call.require("payee_name");
        call.require("payee_accountnumber");
        if (!payee.has("payee_id")) {
            payee.addProperty("payee_id", call.bank.newId("RP"));
            b.payees.add(payee);
            return Reply.ok(name(payee) + " was added.");
        }
        return Reply.ok(name(payee) + " was changed.");
    }

    /**
     * The batch page's form: batch_id (to change one) or a new batch with name, description, batch_type and
     * payment_type, and a recipient to add: entry_name, entry_accountnumber, entry_accounttype, entry_bank_ABA_RT,
     * entry_amount.
     */
    static Reply saveBatch(Call call, Business b) {
        JsonObject batch = call.get("batch_id") == null ? new JsonObject() : batch(b, call.get("batch_id"));
        for (String key : new String[]{"name", "description", "batch_type", "payment_type"}) {
            if (call.get(key) != null) {
                batch.addProperty(key, call.get(key));
            }
        }
        call.require("name");
        if (!batch.has("payees")) {
            batch.add("payees", new JsonArray());
        }
        if (call.get("entry_name") != null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", call.bank.newId("RE"));
            entry.addProperty("name", call.get("entry_name"));
            entry.addProperty("amount4Calculation", Account.plain(call.amount("entry_amount")));
            entry.addProperty("is_credit", !"Debit".equals(batch.get("payment_type").getAsString()));
            entry.addProperty("accountnumber", call.require("entry_accountnumber"));
            entry.addProperty("accounttype", call.get("entry_accounttype"));
            entry.addProperty("bank_ABA_RT", call.require("entry_bank_ABA_RT"));
            batch.getAsJsonArray("payees").add(entry);
        }
        if (!batch.has("batch_id")) {
            batch.addProperty("batch_id", call.bank.newId("RB"));
            batch.addProperty("business_id", b.businessId);
            b.batches.add(batch);
            return Reply.ok(batch.get("name").getAsString() + " was added.");
        }
        return Reply.ok(batch.get("name").getAsString() + " was changed.");
    }

    // - - standard and batch payments - -

    /**
     * createretailpayment (createscheduleretailpluspayment when it repeats): payee_id, payment_method (ACH or Wire, as
     * the payee takes), amount up to the method's limit, effectivedate, accountnumber (the offset account), is_credit,
     * originating_identifier, memo, currency, and frequency with its terminate_condition. The payment awaits approval;
     * the reply's id is its id.
     */
    static Reply create(Call call, boolean repeating) {
        Business b = business(call);
        JsonObject payee = payee(b, call.require("payee_id"));
        String method = call.require("payment_method");
        if (!payee.get("ACH".equals(method) ? "is_ach" : "is_wire").getAsBoolean()) {
            return Reply.fail(name(payee) + " cannot be paid by " + methodName(b, method) + ".");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", call.bank.newId("BP"));
        p.addProperty("payment_method", method);
        p.addProperty("payment_method_4display", methodName(b, method));
        copy(payee, p);
        p.addProperty("initiator", call.user().firstName + " " + call.user().lastName);
        p.add("action_audit_logs", new JsonArray());
        fill(call, b, p, repeating);
        b.payments.add(p);
        log(p, p.get("initiator").getAsString(), "Created", null);
        return Reply.ok("Your payment of " + Account.display(amount(p)) + " to " + name(payee) + " is awaiting approval.")
                .with("id", p.get("id").getAsString());
    }

    /** resubmitretailpayment / updatescheduleretailpluspayment: payment_id with the fields of a new payment. */
    static Reply change(Call call, JsonObject p, boolean repeating) {
        allowed(p, repeating ? "update_schedule" : "RESUBMIT");
        fill(call, business(call), p, repeating);
        log(p, call.user().firstName + " " + call.user().lastName, "Resubmitted", null);
        return Reply.ok("Your payment of " + Account.display(amount(p)) + " to " + p.get("payee_name").getAsString()
                + " was changed and is awaiting approval.");
    }

    /**
     * initiateretailbatchpayment (createscheduleretailplusbatchpayment when it repeats): batch_id (the batch), payees (the
     * entries sent: [{payee_id, amount, is_credit, memo}]), accountnumber, effectivedate, prenote, originating_identifier,
     * memo, frequency.
     */
    static Reply createBatch(Call call, boolean repeating) {
        Business b = business(call);
        JsonObject batch = batch(b, call.require("batch_id"));
        JsonObject p = new JsonObject();
        p.addProperty("id", call.bank.newId("BP"));
        fillBatch(p, batch, sent(call, batch));
        p.addProperty("payment_method_4display", methodName(b, "ACH_BATCH"));
        p.addProperty("initiator", call.user().firstName + " " + call.user().lastName);
        p.add("action_audit_logs", new JsonArray());
        fill(call, b, p, repeating);
        b.payments.add(p);
        log(p, p.get("initiator").getAsString(), "Created", null);
        return Reply.ok("Your payment of " + batch.get("name").getAsString() + " is awaiting approval.")
                .with("id", p.get("id").getAsString());
    }

    /** resubmitretailbatchpayment / updatescheduleretailplusbatchpayment: batch_id (the batch payment) and its fields. */
    static Reply changeBatch(Call call, boolean repeating) {
        Business b = business(call);
        JsonObject p = payment(call, "batch_id", "batch");
        allowed(p, repeating ? "update_schedule" : "RESUBMIT");
        fillBatch(p, batch(b, p.get("batch_id").getAsString()), sent(call, batch(b, p.get("batch_id").getAsString())));
        fill(call, b, p, repeating);
        log(p, call.user().firstName + " " + call.user().lastName, "Resubmitted", null);
        return Reply.ok("Your payment of " + p.get("name").getAsString() + " was changed and is awaiting approval.");
    }

    /** A payment's amount, date, accounts, memo and schedule from the call; it awaits approval again. */
    private static void fill(Call call, Business b, JsonObject p, boolean repeating) {
        String method = p.get("payment_method").getAsString();
        if (!p.has("batch_id")) {
            BigDecimal amount = call.amount("amount");
            if (amount == null || amount.signum() <= 0) {
                throw new Call.Refusal("Enter an amount.");
            }
            boolean credit = Boolean.parseBoolean(call.get("is_credit"));
            String limit = "Wire".equals(method) ? "wire" : credit ? "ach_credit" : "ach_debit";
            if (amount.compareTo(b.limits.get(limit).getAsBigDecimal()) > 0) {
                throw new Call.Refusal("The amount is over your limit of " + Account.display(b.limits.get(limit).getAsBigDecimal())
                        + " for one payment.");
            }
            setAmount(p, amount);
            p.addProperty("is_credit", credit);
            p.addProperty("currency", call.get("currency"));
        }
        LocalDate date = date(call.require("effectivedate"));
        if (date.isBefore(LocalDate.now())) {
            throw new Call.Refusal("The payment date has passed.");
        }
        p.addProperty("effectivedate", DAY.format(date));
        p.addProperty("memo", call.get("memo"));
        setAccount(call.bank, call.user(), p, call.require("accountnumber"));
        origin(b, p, call.get("originating_identifier"));
        p.addProperty("is_recurring", repeating);
        if (repeating) {
            p.addProperty("recurring_frequency", call.require("frequency"));
            p.addProperty("recurring_terminatecondition", call.get("terminate_condition"));
            p.addProperty("recurring_until_total_payments", call.get("until_total_payments"));
            p.addProperty("recurring_until_end_date", call.get("until_end_date"));
        }
        setStatus(p, AWAITING);
    }

    private static void fillBatch(JsonObject p, JsonObject batch, JsonArray entries) {
        p.addProperty("payment_method", "ACH_BATCH");
        for (String key : new String[]{"batch_id", "name", "description", "batch_type", "payment_type", "business_id"}) {
            p.add(key, batch.get(key));
        }
        p.add("payees", entries);
        totals(p, entries);
    }

    /** The entries of the batch that the call sends (payees: [{payee_id, amount, is_credit}]), with their amounts. */
    private static JsonArray sent(Call call, JsonObject batch) {
        JsonArray entries = new JsonArray();
        for (JsonElement e : JsonParser.parseString(call.require("payees")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement known : batch.getAsJsonArray("payees")) {
                if (known.getAsJsonObject().get("id").getAsString().equals(item.get("payee_id").getAsString())) {
                    JsonObject entry = known.getAsJsonObject().deepCopy();
                    entry.addProperty("amount4Calculation", Account.plain(item.get("amount").getAsBigDecimal()));
                    entries.add(entry);
                }
            }
        }
        if (entries.size() == 0) {
            throw new Call.Refusal("Choose at least one recipient of the batch.");
        }
        return entries;
    }

    /**
     * approveretailpayment (payment_id), approveretailbatchpayment (batch_id), approveachuploadedfilebatches
     * (retailplusachbatchfileupload_id): the payment is approved and sent: its credits leave the offset account, its
     * debits come in.
     */
    static Reply approve(Call call, JsonObject p) {
        allowed(p, "APPROVE");
        Account account = call.ownAccount(p.get("accountnumber").getAsString());
        BigDecimal out = p.has("is_fileinfo") ? new BigDecimal(p.get("totalcredits4Display").getAsString().replaceAll("[$,]", ""))
                : p.has("batch_id") ? p.get("creditamount4Calculation").getAsBigDecimal()
                .subtract(p.get("debitamount4Calculation").getAsBigDecimal())
                : p.get("is_credit").getAsBoolean() ? amount(p) : amount(p).negate();
        account.post(new Txn(call.bank.newId("T"), LocalDate.now(), title(p), out.negate(), null, false));
        log(p, call.user().firstName + " " + call.user().lastName, "Approved", null);
        setStatus(p, "Approved");
        return Reply.ok("The payment " + title(p) + " is approved.");
    }

    /** denyretailpayment (payment_id), denyretailbatchpayment (batch_id), with the reason it is denied. */
    static Reply deny(Call call, JsonObject p) {
        allowed(p, "DENY");
        String reason = call.get("reason");
        if (reason == null || reason.trim().isEmpty()) {
            return Reply.fail("Please give a reason.");
        }
        log(p, call.user().firstName + " " + call.user().lastName, "Denied", reason);
        setStatus(p, "Denied");
        return Reply.ok("The payment " + title(p) + " is denied.");
    }

    /** The delete services of single, batch and scheduled payments and uploaded files: the payment is gone. */
    static Reply delete(Call call, JsonObject p, String action) {
        allowed(p, action);
        business(call).payments.remove(p);
        return Reply.ok("The payment " + title(p) + " was deleted.");
    }

    /** The business's payment of that id and kind (single, batch or file), or a refusal. */
    private static JsonObject payment(Call call, String key, String kind) {
        String id = call.require(key);
        for (JsonObject p : business(call).payments) {
            String its = p.has("is_fileinfo") ? "file" : p.has("batch_id") ? "batch" : "single";
            if (p.get("id").getAsString().equals(id) && its.equals(kind)) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found.");
    }

    private static void allowed(JsonObject p, String action) {
        if (!Arrays.asList(p.get("allowable_actions").getAsString().split(",")).contains(action)) {
            throw new Call.Refusal("The payment is " + p.get("status").getAsString().toLowerCase(Locale.US)
                    + "; it cannot be changed that way.");
        }
    }

    /** The status with its id (1 awaiting approval) and the actions it allows. */
    private static void setStatus(JsonObject p, String status) {
        boolean file = p.has("is_fileinfo");
        boolean repeating = p.has("is_recurring") && p.get("is_recurring").getAsBoolean();
        String[][] byStatus = {
                {AWAITING, "1", file ? "APPROVE,DELETE" : repeating ? "APPROVE,DENY,delete_schedule,update_schedule"
                        : "APPROVE,DENY,DELETE,RESUBMIT"},
                {"Approved", "2", ""},
                {"Denied", "3", repeating ? "delete_schedule,update_schedule" : "DELETE,RESUBMIT"},
                {"Processed", "4", ""}};
        for (String[] s : byStatus) {
            if (s[0].equals(status)) {
                p.addProperty("status", status);
                p.addProperty("status_id", Integer.parseInt(s[1]));
                p.addProperty("allowable_actions", s[2]);
            }
        }
    }

    private static void log(JsonObject p, String who, String status, String reason) {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", who);
        entry.addProperty("status", status);
        entry.addProperty("updateddate", DAY.format(LocalDate.now()));
        entry.addProperty("reason", reason);
        p.getAsJsonArray("action_audit_logs").add(entry);
    }

    // - - tax payments - -

    /**
     * initiatetaxpayment: tax_period_end_date (yyMM01), accountnumber, originating_id, effectivedate, amount, form_number
     * (one of tax_forms), is_same_day. The tax authority is the form's.
     */
    static Reply createTax(Call call) {
        Business b = business(call);
        BigDecimal amount = call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount.");
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", call.bank.newId("TP"));
        t.addProperty("tax_authority", b.taxAuthorities.get(0).getAsJsonObject().get("id").getAsString());
        t.addProperty("amount", Account.plain(amount));
        t.addProperty("effectivedate", DAY.format(date(call.require("effectivedate"))));
        t.addProperty("tax_period_end_date", call.require("tax_period_end_date"));
        fillTax(call.bank, call.user(), b, t, call.require("form_number"), call.require("accountnumber"),
                call.get("originating_id"));
        t.addProperty("status", "Scheduled");
        b.taxPayments.add(t);
        return Reply.ok("Your tax payment of " + Account.display(amount) + " is scheduled for "
                + t.get("effectivedate").getAsString() + ".");
    }

    /** deletetaxpayment: payment_id; a scheduled tax payment is gone. */
    static Reply deleteTax(Call call) {
        Business b = business(call);
        for (Iterator<JsonObject> i = b.taxPayments.iterator(); i.hasNext(); ) {
            JsonObject t = i.next();
            if (t.get("id").getAsString().equals(call.require("payment_id"))) {
                i.remove();
                return Reply.ok("Your tax payment of " + Account.display(new BigDecimal(t.get("amount").getAsString()))
                        + " was deleted.");
            }
        }
        return Reply.fail("The tax payment was not found.");
    }

    private static void fillTax(Bank bank, User user, Business b, JsonObject t, String form, String account, String origin) {
        JsonObject f = null;
        for (JsonElement e : b.taxForms) {
            if (e.getAsJsonObject().get("id").getAsString().equals(form)) {
                f = e.getAsJsonObject();
            }
        }
        if (f == null) {
            throw new Call.Refusal("Choose a tax form.");
        }
        t.addProperty("form_number", form);
        t.addProperty("form_name", f.get("longname").getAsString());
        Account a = bank.account(account);
        if (a == null || !user.uid.equals(a.owner)) {
            throw new Call.Refusal("The account was not found.");
        }
        t.addProperty("accountnumber", a.number);
        t.addProperty("accountnumber4display", a.nickname + " " + a.idFormatted);
        origin(b, t, origin);
        t.addProperty("originating_id", t.get("originating_identifier").getAsString());
        t.addProperty("allowable_actions", "DELETE");
    }

    // - - mobile users - -

    /** updatemobileuser: id, is_locked, invalid_number_of_logins. */
    static Reply updateUser(Call call) {
        for (JsonObject u : business(call).mobileUsers) {
            if (u.get("id").getAsString().equals(call.require("id"))) {
                boolean locked = Boolean.parseBoolean(call.require("is_locked"));
                u.addProperty("is_locked", locked);
                u.addProperty("invalid_number_of_logins", Integer.parseInt(call.require("invalid_number_of_logins")));
                return Reply.ok(u.get("firstname").getAsString() + " " + u.get("lastname").getAsString()
                        + (locked ? " is locked." : " is unlocked."));
            }
        }
        return Reply.fail("The user was not found.");
    }

    // - - approvals - -

    /** approvals: group_id and the items still pending, each with its actions (approve, reject). */
    static Reply approvals(Call call) {
        JsonArray pending = new JsonArray();
        for (JsonObject a : business(call).approvals) {
            if ("Pending".equals(a.get("status").getAsString())) {
                JsonObject item = a.deepCopy();
                item.remove("details");
                JsonArray actions = new JsonArray();
                for (String[] action : new String[][]{{"approve", "Approve"}, {"reject", "Reject"}}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("key", action[0]);
                    o.addProperty("label", action[1]);
                    actions.add(o);
                }
                item.add("actions", actions);
                pending.add(item);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("group_id", business(call).businessId);
        m.add("approvals", pending);
        return Reply.ok(m);
    }

    /** approvalaction: reference_id, approve (true or false); the item leaves the pending list. */
    static Reply decide(Call call) {
        JsonObject a = approval(call);
        if (!"Pending".equals(a.get("status").getAsString())) {
            return Reply.fail("This item was already " + a.get("status").getAsString().toLowerCase(Locale.US) + ".");
        }
        boolean approve = Boolean.parseBoolean(call.require("approve"));
        a.addProperty("status", approve ? "Approved" : "Rejected");
        return Reply.ok(a.get("type").getAsString() + " " + a.get("reference_id").getAsString() + " was "
                + (approve ? "approved." : "rejected."));
    }

    private static JsonObject approval(Call call) {
        for (JsonObject a : business(call).approvals) {
            if (a.get("reference_id").getAsString().equals(call.require("reference_id"))) {
                return a;
            }
        }
        throw new Call.Refusal("The item was not found.");
    }

    // - - helpers - -

    private static JsonObject payee(Business b, String id) {
        for (JsonObject p : b.payees) {
            if (p.get("payee_id").getAsString().equals(id)) {
                return p;
            }
        }
        throw new Call.Refusal("The recipient was not found.");
    }

    private static JsonObject batch(Business b, String id) {
        for (JsonObject batch : b.batches) {
            if (batch.get("batch_id").getAsString().equals(id)) {
                return batch;
            }
        }
        throw new Call.Refusal("The batch was not found.");
    }

    private static JsonArray entries(JsonObject batch) {
        return batch.getAsJsonArray("payees").deepCopy();
    }

    /** A batch with its totals and business id, with its entries or without. */
    private static JsonObject batchJson(JsonObject batch, boolean withEntries) {
        JsonObject o = batch.deepCopy();
        totals(o, batch.getAsJsonArray("payees"));
        if (!withEntries) {
            o.remove("payees");
        }
        return o;
    }

    private static void totals(JsonObject o, JsonArray entries) {
        BigDecimal credits = BigDecimal.ZERO;
        BigDecimal debits = BigDecimal.ZERO;
        for (JsonElement e : entries) {
            BigDecimal amount = e.getAsJsonObject().get("amount4Calculation").getAsBigDecimal();
            if (e.getAsJsonObject().get("is_credit").getAsBoolean()) {
                credits = credits.add(amount);
            } else {
                debits = debits.add(amount);
            }
        }
        o.addProperty("creditamount4Calculation", Account.plain(credits));
        o.addProperty("debitamount4Calculation", Account.plain(debits));
    }

    private static void copy(JsonObject payee, JsonObject p) {
        for (String key : payee.keySet()) {
            p.add(key, payee.get(key));
        }
        p.add("retailpayee_id", payee.get("payee_id"));
    }

    private static void setAccount(Bank bank, User user, JsonObject p, String number) {
        Account a = bank.account(number);
        if (a == null || !user.uid.equals(a.owner)) {
            throw new Call.Refusal("The account was not found.");
        }
        p.addProperty("accountnumber", a.number);
        p.addProperty("accountIDFormatted", a.idFormatted);
    }

    /** The originating id chosen (or the business's first), as originating_identifier / originating_id and its name. */
    private static void origin(Business b, JsonObject p, String id) {
        for (JsonElement e : b.options.getAsJsonArray("originating_ids")) {
            JsonObject o = e.getAsJsonObject();
            if (id == null || id.equals(o.get("originating_identifier").getAsString())) {
                p.add("originating_identifier", o.get("originating_identifier"));
                p.add("originating_id", o.get("originating_identifier"));
                p.add("originating_name", o.get("originating_name"));
                return;
            }
        }
        throw new Call.Refusal("The originating id was not found.");
    }

    private static String methodName(Business b, String id) {
        for (JsonElement e : b.methods) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "ACH File";
    }

    private static void setAmount(JsonObject p, BigDecimal amount) {
        p.addProperty("amount", Account.plain(amount));
        p.addProperty("amount4Calculation", Account.plain(amount));
    }

    private static BigDecimal amount(JsonObject p) {
        return new BigDecimal(p.get("amount").getAsString());
    }

    private static String name(JsonObject payee) {
        return payee.get("payee_name").getAsString();
    }

    private static String title(JsonObject p) {
        return p.has("is_fileinfo") ? p.get("filename").getAsString() : p.has("batch_id") ? p.get("name").getAsString()
                : p.get("payee_name").getAsString() + " " + Account.display(amount(p));
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            throw new Call.Refusal("Invalid date: " + text);
        }
    }

    private static LocalDate businessDay(LocalDate day) {
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
