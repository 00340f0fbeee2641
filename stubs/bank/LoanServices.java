// Stand-in for the bank's servers: loan payments (loan_transfers, loan_transfer_create, loan_transfer_update, loan_transfer_cancel) to the loans seeded with amount_due, due_in_days and payoff_amount.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class LoanServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** One payment to a loan, made or scheduled. */
    public static final class LoanPayment {
        public String id;
        public String uid;
        public Account from;
        public Account loan;
        public BigDecimal amount;
        public LocalDate date;
        public String type;
        public String description;
        /** Booked: it moved the money; otherwise it waits for its date. */
        public boolean done;
    }

    private LoanServices() {
    }

    static void register(BankServer server) {
        server.register("loan_transfers", true, LoanServices::loanTransfers);
        server.register("loan_transfer_create", true, LoanServices::create);
        server.register("loan_transfer_update", true, LoanServices::update);
        server.register("loan_transfer_cancel", true, LoanServices::cancel);
    }

    /** seed.json's loan_payments: uid, from, loan, amount, in_days (a later day: scheduled), type, description. */
    static void load(Bank bank, JsonArray seed) {
        for (com.google.gson.JsonElement e : seed) {
            JsonObject o = e.getAsJsonObject();
            LoanPayment p = new LoanPayment();
            p.id = bank.newId("LP");
            p.uid = o.get("uid").getAsString();
            p.from = bank.account(o.get("from").getAsString());
            p.loan = bank.account(o.get("loan").getAsString());
            p.amount = new BigDecimal(o.get("amount").getAsString());
            p.date = LocalDate.now().plusDays(o.get("in_days").getAsLong());
            p.type = o.get("type").getAsString();
            p.description = o.has("description") ? o.get("description").getAsString() : null;
            bank.loanPayments.add(p);
        }
    }

    /** A loan's next payment: its seeded amount due, lessened by what was paid since the seed. */
    public static BigDecimal amountDue(Bank bank, Account loan) {
        return less(bank, loan, "amount_due");
    }

    /** What pays the loan off (balance and interest to date): the seeded payoff, lessened by what was paid since. */
    public static BigDecimal payoff(Bank bank, Account loan) {
        return less(bank, loan, "payoff_amount");
    }

    private static BigDecimal less(Bank bank, Account loan, String attribute) {
        BigDecimal left = new BigDecimal(loan.attributes.get(attribute).getAsString());
        for (LoanPayment p : bank.loanPayments) {
            if (p.loan == loan && p.done) {
                left = left.subtract(p.amount);
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    /**
     * message: {accounts (the deposit accounts that can pay), other_accounts (the loans: balances [amount due, payoff],
     * due_date), onetime_transfers, recurring_transfers (none here), flags}.
     */
    static Reply loanTransfers(Call call) {
        User user = call.user();
        JsonArray sources = new JsonArray();
        JsonArray loans = new JsonArray();
        for (Account a : call.bank.accountsOf(user)) {
            if (a.hidden) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("account_id", a.number);
            o.addProperty("account_formatted", a.idFormatted);
            o.addProperty("account_nickname", a.nickname);
            o.addProperty("account_category", a.category);
            JsonArray balances = new JsonArray();
            if ("loan".equals(a.category) && a.attributes.has("amount_due")) {
                o.addProperty("is_loan", true);
                balances.add(Account.plain(amountDue(call.bank, a)));
                balances.add(Account.plain(payoff(call.bank, a)));
                o.addProperty("due_date", DAY.format(LocalDate.now().plusDays(a.attributes.get("due_in_days").getAsLong())));
                loans.add(o);
            } else if ("deposit".equals(a.category)) {
                o.addProperty("is_loan", false);
                balances.add(Account.plain(a.available()));
                balances.add(Account.plain(a.balance));
                sources.add(o);
            }
            o.add("balances", balances);
        }
        JsonArray onetime = new JsonArray();
        for (int i = call.bank.loanPayments.size() - 1; i >= 0; i--) {
            LoanPayment p = call.bank.loanPayments.get(i);
            if (!p.uid.equals(user.uid)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("from_account_id", p.from.number);
            o.addProperty("from_account_formatted", p.from.idFormatted);
            o.addProperty("to_account_id", p.loan.number);
            o.addProperty("to_account_formatted", p.loan.idFormatted);
            o.addProperty("amount", Account.plain(p.amount));
            o.addProperty("start_date", DAY.format(p.date));
            o.addProperty("status", p.done ? "Completed" : "Scheduled");
            o.addProperty("description", p.description);
            o.addProperty("is_pending", !p.done);
            o.addProperty("is_recurring", false);
            o.addProperty("can_edit", !p.done);
            o.addProperty("can_delete", !p.done);
            o.addProperty("type", p.type);
            onetime.add(o);
        }
        JsonObject m = new JsonObject();
        m.add("accounts", sources);
        m.add("other_accounts", loans);
        m.add("onetime_transfers", onetime);
        m.add("recurring_transfers", new JsonArray());
        m.add("flags", new JsonArray());
        return Reply.ok(m);
    }

    /**
     * from_account_id, to_account_id (a loan), amount, start_date (MM/dd/yyyy), type, description. The payoff type
     * pays the whole balance. A payment dated today or earlier moves the money at once; a later one is kept as scheduled.
     */
    static Reply create(Call call) {
        LoanPayment p = new LoanPayment();
        p.id = call.bank.newId("LP");
        p.uid = call.user().uid;
        Reply refused = set(call, p);
        if (refused != null) {
            return refused;
        }
        call.bank.loanPayments.add(p);
        return Reply.ok("Your payment of " + Account.display(p.amount) + " to " + p.loan.nickname + " is "
                + (p.done ? "made." : "scheduled for " + DAY.format(p.date) + ".")).with("confirmation_number", p.id);
    }

    /** Sets the payment from the call after the bank's rules, and books it when it is due; a refusal, or null. */
    private static Reply set(Call call, LoanPayment p) {
        Account from = call.ownAccount(call.require("from_account_id"));
        Account loan = call.ownAccount(call.require("to_account_id"));
        if (!"loan".equals(loan.category) || "loan".equals(from.category)) {
            return Reply.fail("Choose an account to pay from and a loan to pay.");
        }
        String type = call.get("type");
        BigDecimal amount = "payoff_loan".equals(type) ? payoff(call.bank, loan) : call.amount("amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("Enter an amount greater than zero.");
        }
        if (amount.compareTo(payoff(call.bank, loan)) > 0) {
            return Reply.fail("The amount is more than the payoff of " + loan.nickname + ".");
        }
        LocalDate date = AccountServices.date(call, "start_date");
        date = date == null ? LocalDate.now() : date;
        if (date.isBefore(LocalDate.now())) {
            return Reply.fail("Choose a date from today on.");
        }
        if (!date.isAfter(LocalDate.now()) && from.available().compareTo(amount) < 0) {
            return Reply.fail("The amount is more than the available balance of " + from.nickname + ".");
        }
        p.from = from;
        p.loan = loan;
        p.amount = amount;
        p.date = date;
        p.type = type;
        p.description = call.get("description");
        if (!p.date.isAfter(LocalDate.now())) {
            from.post(new Txn(call.bank.newId("T"), p.date, "Payment to " + loan.nickname, amount.negate(), "debit", false));
            loan.post(new Txn(call.bank.newId("T"), p.date, "Loan Payment", amount, "credit", false));
            p.done = true;
        }
        return null;
    }

    /** A scheduled payment of the caller (id), else a refusal. */
    private static LoanPayment scheduled(Call call) {
        String id = call.require("id");
        for (LoanPayment p : call.bank.loanPayments) {
            if (p.id.equals(id) && p.uid.equals(call.user().uid) && !p.done) {
                return p;
            }
        }
        throw new Call.Refusal("The payment was not found or has been made.");
    }

    /** id and what create takes: the scheduled payment changes (and is made when it is now due). */
    static Reply update(Call call) {
        LoanPayment p = scheduled(call);
        Reply refused = set(call, p);
        return refused != null ? refused : Reply.ok("Your payment of " + Account.display(p.amount) + " to " + p.loan.nickname
                + " is " + (p.done ? "made." : "scheduled for " + DAY.format(p.date) + "."));
    }

    /** id, cancel_type (series or next_occurrence): a one-time payment is cancelled either way. */
    static Reply cancel(Call call) {
        LoanPayment p = scheduled(call);
        call.bank.loanPayments.remove(p);
        return Reply.ok("Your payment of " + Account.display(p.amount) + " to " + p.loan.nickname + " is canceled.");
    }
}
