package app.c2c.ui.support;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayee;
import app.bank.client.model.identity.AccountId;

public class DeletePayeeClickListener implements DialogInterface.OnClickListener {

    /**
     * Must hold the payee's AccountId under "com.dortevik.extra.PAYEE_TO_DELETE". The id is read
     * at click time, so later changes to the bundle apply.
     */
    public final Bundle bundle;

    public final CustomerToCustomerReviewPayee payee;

    public DeletePayeeClickListener(
            final CustomerToCustomerReviewPayee payee,
            final Bundle b
    ) {

        this.payee = payee;
        bundle = b;
    }

    /**
     * Delete the payee that was clicked.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The static delete receives the review activity passed in at construction.
        CustomerToCustomerReviewPayee.deletePayee(
                payee, (AccountId) bundle.getParcelable("com.dortevik.extra.PAYEE_TO_DELETE"));
    }
}
