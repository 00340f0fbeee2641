/*
 * A dialog button listener that takes no action: the constructor discards its activity argument
 * and onClick is empty.
 */
package app.c2c.ui.support;

import android.content.DialogInterface;

import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayee;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener(
            final CustomerToCustomerReviewPayee activity
    ) {
    }

    /**
     * Method does nothing. It only closes the option dialog.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
