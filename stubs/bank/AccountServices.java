// Stand-in for the bank's servers: the accounts and transactions services.
package bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AccountServices {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter[] DATE_FORMS = {
            DateTimeFormatter.ISO_LOCAL_DATE, DateTimeFormatter.ofPattern("MM/dd/yyyy"),
            DateTimeFormatter.ofPattern("MM-dd-yyyy"), DateTimeFormatter.BASIC_ISO_DATE};

    private AccountServices() {
    }

    static void register(BankServer server) {
        server.register("accounts", true, AccountServices::accounts);
        server.register("transactions", true, AccountServices::transactions);
    }

    /** message: [{"account": {...}}] for every account of the user, hidden ones included. */
    static Reply accounts(Call call) {
        User user = call.user();
        JsonArray list = new JsonArray();
        for (Account a : call.bank.accountsOf(user)) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("account", accountJson(a, user));
            list.add(wrapper);
        }
        return PersonalizeServices.withTextBanking(Reply.ok(list), call);
    }

    static JsonObject accountJson(Account a, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", a.nickname);
        o.addProperty("accountIDFormatted", a.idFormatted);
        o.addProperty("accountnumber", a.number);
        o.addProperty("accountsubtype", a.subtype);
        o.addProperty("accountcategory", a.category);
        if (user.customerNumber != null) {
            o.addProperty("customernumber", user.customerNumber);
        }
        JsonArray balances = new JsonArray();
        balances.add(balanceJson("available", "Available Balance", a.available()));
        balances.add(balanceJson("current", "Current Balance", a.balance));
        o.add("balances", balances);
        o.addProperty("transferbalance4calculation", Account.plain(a.available()));
        if (a.attributes.has("picturepayment")) {
            o.addProperty("picturepaymentbalance4calculation", Account.plain(a.available()));
        }
        o.addProperty("is_hidden", a.hidden);
        // TransferPolicy.fromCode needs these codes; "N" reads as NONE. The seed's attributes override them.
        o.addProperty("transfer", "N");
        o.addProperty("p2p_rule", "N");
        o.addProperty("dorvonor", "N");
        // The app reads every account's transfer frequencies and end options as lists.
        o.add("transferfrequencyoptions", new JsonArray());
        o.add("transferterminateconditionoptions", new JsonArray());
        for (Map.Entry<String, JsonElement> e : a.attributes.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonObject balanceJson(String type, String label, BigDecimal amount) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("label", label);
        b.addProperty("balance4calculation", Account.plain(amount));
        b.addProperty("balance4display", Account.display(amount));
        return b;
    }

    /** The transaction types of the seed, by the id the app's filter sends back. */
    private static final Map<String, String> TYPE_LABELS = new LinkedHashMap<>();

    static {
        TYPE_LABELS.put("credit", "Credits");
        TYPE_LABELS.put("debit", "Debits");
        TYPE_LABELS.put("check", "Checks");
        TYPE_LABELS.put("fee", "Fees");
    }

    /**
     * accountnumber, limit, offset and the optional filters start_date, end_date (inclusive),
     * from_amount, to_amount (on the size of the amount) and transaction_type ("[debit, fee]").
     * message: {transactions: [{id, date, description, amount, pending, attended, status, has_image, check_image,
     * deposit_key}] newest first, has_more,
     * start_date and end_date (the days the account's transactions cover), transaction_types: [{id, label}]};
     * dates are MM/dd/yyyy.
     */
    static Reply transactions(Call call) {
        Account account = call.ownAccount(call.require("accountnumber"));
        int limit = intParam(call, "limit", 20);
        int offset = intParam(call, "offset", 0);
        LocalDate from = date(call, "start_date");
        LocalDate to = date(call, "end_date");
        BigDecimal low = call.amount("from_amount");
        BigDecimal high = call.amount("to_amount");
        Set<String> types = types(call.get("transaction_type"));

        List<Txn> matching = new ArrayList<>();
        LocalDate first = null;
        LocalDate last = null;
        Set<String> accountTypes = new HashSet<>();
        for (Txn t : account.transactions) {
            first = first == null || t.date.isBefore(first) ? t.date : first;
            last = last == null || t.date.isAfter(last) ? t.date : last;
            accountTypes.add(t.type);
            BigDecimal size = t.amount.abs();
            if ((from != null && t.date.isBefore(from)) || (to != null && t.date.isAfter(to))
                    || (low != null && size.compareTo(low) < 0) || (high != null && size.compareTo(high) > 0)
                    || (types != null && !types.contains(t.type.toLowerCase(Locale.US)))) {
                continue;
            }
            matching.add(t);
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < matching.size() && i < offset + limit; i++) {
            page.add(transactionJson(matching.get(i)));
        }
        JsonObject m = new JsonObject();
        m.add("transactions", page);
        m.addProperty("has_more", offset + limit < matching.size());
        if (first != null) {
            m.addProperty("start_date", DAY.format(first));
            m.addProperty("end_date", DAY.format(last));
        }
        JsonArray typeList = new JsonArray();
        for (Map.Entry<String, String> type : TYPE_LABELS.entrySet()) {
            if (accountTypes.contains(type.getKey())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", type.getKey());
                o.addProperty("label", type.getValue());
                typeList.add(o);
            }
        }
        m.add("transaction_types", typeList);
        return Reply.ok(m);
    }

    static JsonObject transactionJson(Txn t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("date", DAY.format(t.date));
        o.addProperty("description", t.description);
        o.addProperty("amount", Account.plain(t.amount));
        o.addProperty("pending", t.pending);
        o.addProperty("attended", t.attended);
        o.addProperty("status", t.pending ? "Pending" : "Posted");
        o.addProperty("has_image", t.image != null);
        o.addProperty("check_image", t.checkImage == null ? "" : t.checkImage);
        o.addProperty("deposit_key", t.depositKey);
        return o;
    }

    private static int intParam(Call call, String key, int fallback) {
        String v = call.get(key);
        try {
            return v == null ? fallback : Math.max(0, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            throw new Call.Refusal("Invalid " + key + ": " + v);
        }
    }

    /** yyyy-MM-dd, MM/dd/yyyy, MM-dd-yyyy or yyyyMMdd; a time part after the date is ignored. */
    static LocalDate date(Call call, String key) {
        String v = call.get(key);
        if (v == null) {
            return null;
        }
        String text = v.trim();
        for (DateTimeFormatter f : DATE_FORMS) {
            for (String candidate : new String[]{text, text.length() > 10 ? text.substring(0, 10) : text}) {
                try {
                    return LocalDate.parse(candidate, f);
                } catch (DateTimeParseException ignored) {
                    // try the next form
                }
            }
        }
        throw new Call.Refusal("Invalid date: " + v);
    }

    /** "[debit, fee]" (Arrays.deepToString of the filter's type ids) or "debit". */
    private static Set<String> types(String text) {
        if (text == null) {
            return null;
        }
        Set<String> set = new HashSet<>();
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                set.add(part.trim().toLowerCase(Locale.US));
            }
        }
        return set.isEmpty() ? null : set;
    }
}
