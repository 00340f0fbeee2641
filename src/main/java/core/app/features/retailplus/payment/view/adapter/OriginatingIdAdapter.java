package core.app.features.retailplus.payment.view.adapter;

import android.view.View;
import android.widget.TextView;

import app.calronex.spinner.SpinnerItemBase;
import payments.model.OriginatingAccount;

/**
 * Spinner rows of the originating ids (company ids) a business payment may be sent under: the
 * id's name.
 */
public class OriginatingIdAdapter extends SpinnerItemBase<OriginatingAccount> {

    @Override
    public void bindView(OriginatingAccount account, View view) {
        ((TextView) view).setText(account == null ? null : account.getName());
    }
}
