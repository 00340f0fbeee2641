package app.form.binding;

import java.math.BigDecimal;

import calronex.widget.CurrencyWidget;
import e.f.f.j.account.AccountSummary;
import rx.functions.Func1;

/**
 * Maps a chosen account to its primary balance, the amount the currency field is checked against.
 */
public class AccountSummaryFilter implements Func1<AccountSummary, BigDecimal> {

    public final CurrencyWidget widget;

    public AccountSummaryFilter(CurrencyWidget widget) {
        this.widget = widget;
    }

    @Override
    public BigDecimal call(AccountSummary account) {
        return account == null ? null : account.getPrimaryBalance();
    }
}
