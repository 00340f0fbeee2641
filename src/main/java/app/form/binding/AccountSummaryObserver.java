/*
 * Writes each received balance, formatted by MoneyParser, into the currency widget's layout as its
 * helper text.
 */
package app.form.binding;

import java.math.BigDecimal;

import calronex.widget.CurrencyWidget;
import rx.functions.Action1;
import app.core.util.format.MoneyParser;

/**
 * Shows the chosen account's balance as the currency field's helper text.
 */
public class AccountSummaryObserver implements Action1<BigDecimal> {

    public final CurrencyWidget widget;

    public AccountSummaryObserver(CurrencyWidget widget) {
        this.widget = widget;
    }

    @Override
    public void call(BigDecimal balance) {
        // The widget may have no layout yet; the balance is then dropped, not kept for later.
        if (widget.layout != null) {
            widget.layout.setHelperText(MoneyParser.format(balance));
        }
    }
}
