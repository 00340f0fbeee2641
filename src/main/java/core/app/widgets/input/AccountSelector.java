package core.app.widgets.input;

import app.core.ioform.common.SpinnerOptions;
import e.f.f.j.account.AccountSummary;

/**
 * The account choice of a form: the listener hears the account the user picks (a form spinner
 * row takes it as its {@link SpinnerOptions.Callback}).
 */
public final class AccountSelector {

    private AccountSelector() {
    }

    /** Hears the picked account. */
    public interface Listener<T extends AccountSummary> extends SpinnerOptions.Callback<T> {
    }
}
