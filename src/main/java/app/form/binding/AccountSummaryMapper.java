/*
 * Filters balances, returning true only for a non-null one so later steps never see null.
 */
package app.form.binding;

import java.math.BigDecimal;

import rx.functions.Func1;

/**
 * Lets only known balances through.
 */
public class AccountSummaryMapper implements Func1<BigDecimal, Boolean> {

    @Override
    public Boolean call(BigDecimal balance) {
        return balance != null;
    }
}
