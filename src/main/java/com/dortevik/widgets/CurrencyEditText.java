/*
 * Edits an amount as text: getAmount strips the text to a number, setAmount writes a value in US
 * currency or percent form, and the input type follows the negative and fraction flags.
 * setPercentage reads the value in the old mode before switching, so a shown amount keeps its
 * value.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Text field for an amount of money, or a percentage when set so. getAmount parses the digits,
 * sign and decimal point of the text; an empty field reads as zero.
 */
public class CurrencyEditText extends TextInputEditText {

    /**
     * Flags read by getAmount, setAmount and updateInputType; their setters re-apply the input
     * type or the text.
     */
    public boolean negativeAllowed = true;
    public boolean percentage = false;
    public boolean allowFractions = true;

    public CurrencyEditText(Context context) {
        super(context);
        updateInputType();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateInputType();
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateInputType();
    }

    public BigDecimal getAmount() {
        // Everything but digits, '.' and '-' is dropped, so "$1,234.50" becomes "1234.50" and
        // "12.5%" becomes "12.5".
        String digits = getText() == null ? "" : getText().toString().replaceAll("[^0-9.\\-]", "");
        // A lone sign or point cannot be parsed, so these count as zero, as empty text does.
        if (digits.isEmpty() || digits.equals("-") || digits.equals(".")) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = new BigDecimal(digits);
        // When negatives are not allowed, "-5" reads as 5.
        return negativeAllowed ? amount : amount.abs();
    }

    public void setAmount(BigDecimal amount) {
        if (amount == null) {
            setText("");
            return;
        }
        // In currency form 1234.5 becomes "$1,234.50"; in percent form there is no grouping and no
        // forced decimals, so 12.5 becomes "12.5%"; without fractions 1234.6 rounds to "$1,235".
        NumberFormat format = percentage ? NumberFormat.getNumberInstance(Locale.US) : NumberFormat.getCurrencyInstance(Locale.US);
        format.setGroupingUsed(!percentage);
        format.setMaximumFractionDigits(allowFractions ? 2 : 0);
        format.setMinimumFractionDigits(allowFractions && !percentage ? 2 : 0);
        setText(percentage ? format.format(amount) + "%" : format.format(amount));
    }

    public void setNegativeAllowed(boolean negativeAllowed) {
        this.negativeAllowed = negativeAllowed;
        updateInputType();
    }

    public void setPercentage(boolean percentage) {
        // The value is read before the flag changes, because the parse must see the text as it was
        // written.
        BigDecimal amount = getAmount();
        this.percentage = percentage;
        // An empty field stays empty instead of turning into a formatted zero.
        if (getText() != null && getText().length() > 0) {
            setAmount(amount);
        }
    }

    public void setUsePercentage(boolean usePercentage) {
        setPercentage(usePercentage);
    }

    public void setAllowFractions(boolean allowFractions) {
        this.allowFractions = allowFractions;
        updateInputType();
    }

    private void updateInputType() {
        // The keyboard offers a decimal point and a sign only when fractions and negatives are
        // allowed.
        int type = InputType.TYPE_CLASS_NUMBER;
        if (allowFractions) {
            type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        if (negativeAllowed) {
            type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        setInputType(type);
    }
}
