package app.core.util.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Money text: display strings ("$1,234.56"), request amounts ("1234.56") and parsing of either.
 */
public final class MoneyParser {

    /** Engineering notation for short balances: 1500000 becomes "1.5E6", the exponent being a multiple of 3. */
    public static final DecimalFormat formatter = new DecimalFormat("##0.##E0", DecimalFormatSymbols.getInstance(Locale.US));

    /** Suffixes by exponent / 3. */
    public static final String[] suffixes = {"", "K", "M", "B", "T"};

    /** Plain two-decimal amount for requests. */
    public static final NumberFormat amountFormat = newAmountFormat();

    private MoneyParser() {
    }

    public static NumberFormat getCurrencyFormat() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }

    public static NumberFormat createFormat() {
        return getCurrencyFormat();
    }

    public static NumberFormat create() {
        return getCurrencyFormat();
    }

    public static NumberFormat newAmountFormat() {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setParseBigDecimal(true);
        return format;
    }

    /** Display text of an amount, "" for none. */
    public static String format(BigDecimal amount) {
        return amount == null ? "" : getCurrencyFormat().format(amount);
    }

    public static String formatAmount(BigDecimal amount) {
        return format(amount);
    }

    public static String formatMoney(BigDecimal amount) {
        return format(amount);
    }

    public static String formatCurrency(BigDecimal amount) {
        return format(amount);
    }

    public static String parseAmount(BigDecimal amount) {
        return format(amount);
    }

    public static String formatPercent(BigDecimal value) {
        if (value == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(3);
        return format.format(value) + "%";
    }

    /** Amount as the services take it: "1234.56". */
    public static String toRequestAmount(BigDecimal amount) {
        return amount == null ? "" : amountFormat.format(amount);
    }

    /** Plain number text without currency sign or grouping, e.g. "1234.56" (a search text matches it). */
    public static String formatPlain(BigDecimal amount) {
        return toRequestAmount(amount);
    }

    /** Reads "$1,234.56", "-12.5" or "(12.50)"; null for text without a number. */
    public static BigDecimal parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        boolean negative = trimmed.startsWith("-") || (trimmed.startsWith("(") && trimmed.endsWith(")"));
        String digits = trimmed.replaceAll("[^0-9.]", "");
        if (digits.isEmpty() || digits.equals(".")) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(digits);
            return negative ? value.negate() : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
