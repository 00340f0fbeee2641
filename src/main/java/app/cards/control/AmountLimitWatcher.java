/*
 * Watches a currency entry and, on each change, enables or disables a save button and shows or
 * clears an error on the surrounding input layout. Which one depends on whether the entered amount
 * exceeds a whole-number limit.
 */
package app.cards.control;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import app.core.util.format.MoneyParser;
import app.resources.ResourceResolver;

import java.math.BigDecimal;

public class AmountLimitWatcher implements TextWatcher {
    public final TextInputLayout layout;
    /**
     * Upper bound in whole currency units, and equal amounts pass: an entry of 500.00 with limit
     * 500 keeps the button enabled.
     */
    public final int limit;
    public final MaterialButton button;
    public final CurrencyEditText amountEntry;

    /**
     * Empty, as all the work happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs on every text change and compares the full amount, cents included: with limit 500,
        // an entry of 500.99 is above the limit.
        boolean withinLimit = this.amountEntry.getAmount().doubleValue() <= this.limit;
        this.button.setEnabled(withinLimit);
        // A null error clears the message; otherwise the localized template receives the limit
        // formatted as money.
        this.layout.setError(withinLimit ? null : String.format(ResourceResolver.instance.getTextValue(R.string.alias_cards_newcardcontrolexceedslimiterrorlabel_txt), MoneyParser.format(BigDecimal.valueOf(this.limit))));
    }

    public AmountLimitWatcher(CurrencyEditText currencyEditText, int limit, MaterialButton materialButton, TextInputLayout textInputLayout) {
        this.amountEntry = currencyEditText;
        this.limit = limit;
        this.button = materialButton;
        this.layout = textInputLayout;
    }
}
