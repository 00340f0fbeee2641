/*
 * Checks MoneyParser both ways: it parses display and server text into BigDecimal, and formats
 * amounts for display, for requests and as percentages. BigDecimal.equals compares scale, so each
 * expected value also fixes how many decimals the result keeps.
 */
package app.core.util.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.math.BigDecimal;

/** Money text: amounts read from display or server text, shown with currency, sent as plain decimals. */
public class MoneyParserTest {

    @Test
    public void readsDisplayAndServerTextIncludingNegatives() {
        // The dollar sign and grouping comma are stripped, and the two decimals are kept.
        assertEquals(new BigDecimal("1234.56"), MoneyParser.parse("$1,234.56"));
        assertEquals(new BigDecimal("1234.56"), MoneyParser.parse(" 1234.56 "));
        assertEquals(new BigDecimal("-12.5"), MoneyParser.parse("-12.5"));
        // Parentheses mean negative. "-12.5" keeps one decimal while "($12.50)" keeps two, so the
        // scale follows the text.
        assertEquals(new BigDecimal("-12.50"), MoneyParser.parse("($12.50)"));
        assertEquals(new BigDecimal("-5.00"), MoneyParser.parse("-$5.00"));
        assertNull(MoneyParser.parse(null));
        assertNull(MoneyParser.parse(""));
        // Text that is not a number, a lone point or two points gives null instead of an
        // exception.
        assertNull(MoneyParser.parse("n/a"));
        assertNull(MoneyParser.parse("."));
        assertNull(MoneyParser.parse("1.2.3"));
    }

    @Test
    public void showsCurrencyAndSendsPlainTwoDecimalAmounts() {
        assertEquals("$1,234.50", MoneyParser.format(new BigDecimal("1234.5")));
        // The minus sign comes before the dollar sign, and null formats as an empty string.
        assertEquals("-$5.00", MoneyParser.format(new BigDecimal("-5")));
        assertEquals("", MoneyParser.format(null));
        assertEquals("1234.50", MoneyParser.toRequestAmount(new BigDecimal("1234.5")));
        // Request amounts have no symbol or grouping and always have two decimals, so 0.1 becomes
        // "0.10".
        assertEquals("0.10", MoneyParser.toRequestAmount(new BigDecimal("0.1")));
        assertEquals("", MoneyParser.toRequestAmount(null));
        // Percentages drop the trailing zero: 12.50 is shown as "12.5%".
        assertEquals("12.5%", MoneyParser.formatPercent(new BigDecimal("12.50")));
        BigDecimal amount = new BigDecimal("98765.43");
        // The round trips hold because 98765.43 already has two decimals.
        assertEquals(amount, MoneyParser.parse(MoneyParser.format(amount)));
        assertEquals(amount, MoneyParser.parse(MoneyParser.toRequestAmount(amount)));
    }
}
