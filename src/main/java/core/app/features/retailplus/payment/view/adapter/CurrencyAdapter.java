package core.app.features.retailplus.payment.view.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.Currency;

import app.calronex.spinner.SpinnerItemBase;

/**
 * Spinner rows of the currencies a foreign wire may be sent in: "EUR - Euro".
 */
public class CurrencyAdapter extends SpinnerItemBase<Currency> {

    @Override
    public void bindView(Currency currency, View view) {
        ((TextView) view).setText(currency == null ? null
                : currency.getCurrencyCode() + " - " + currency.getDisplayName());
    }
}
