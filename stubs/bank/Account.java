// Stand-in for the bank's servers: one account with its balance and transactions.
package bank;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * An account. {@link #balance} is the posted (ledger) balance; pending entries only lower or raise
 * the available balance. Transactions are kept newest first.
 */
public final class Account {
    public String number;
    public String nickname;
    public String idFormatted;
    public String subtype;
    /** "deposit", "loan" or "credit". */
    public String category;
    public String owner;
    public boolean hidden;
    public BigDecimal balance = BigDecimal.ZERO;
    public final List<Txn> transactions = new ArrayList<>();
    /** Monthly statements, newest first. */
    public final List<StatementServices.Statement> statements = new ArrayList<>();
    /**
     * The account's settings as the bank holds them and sends them with the account: feature flags
     * ("transfer", "p2p_rule", "rdc", ...), "check_balance_for_transfer", "details", options.
     */
    public JsonObject attributes = new JsonObject();

    /** Posted balance plus the pending entries. */
    public BigDecimal available() {
        BigDecimal sum = balance;
        for (Txn t : transactions) {
            if (t.pending) {
                sum = sum.add(t.amount);
            }
        }
        return sum;
    }

    /** Books an entry: a posted one moves the balance at once. */
    public void post(Txn t) {
        if (!t.pending) {
            balance = balance.add(t.amount);
            t.balanceAfter = balance;
        }
        transactions.add(t);
        sortNewestFirst();
    }

    public void sortNewestFirst() {
        transactions.sort(Comparator.comparing((Txn t) -> t.date).reversed());
    }

    public Txn transaction(String id) {
        for (Txn t : transactions) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Fills balanceAfter of posted entries back from the current balance. */
    void computeRunningBalances() {
        sortNewestFirst();
        BigDecimal running = balance;
        for (Txn t : transactions) {
            if (!t.pending) {
                t.balanceAfter = running;
                running = running.subtract(t.amount);
            }
        }
    }

    /** "1234.50": the form the app parses and sends. */
    public static String plain(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "$1,234.50" / "-$12.00". */
    public static String display(BigDecimal amount) {
        NumberFormat f = NumberFormat.getCurrencyInstance(Locale.US);
        String text = f.format(amount.abs());
        return amount.signum() < 0 ? "-" + text : text;
    }
}
