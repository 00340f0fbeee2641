/*
 * Builds, but does not show, a ProgressDialog the user cannot cancel, with the given indeterminate
 * flag.
 */
package app.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the progress dialog shown while a call runs.
 */
public class ProgressDialogFactory {

    public final ProgressDialog dialog;

    public ProgressDialogFactory(Context context, boolean indeterminate) {
        // A null message leaves the dialog without one.
        this(context, indeterminate, null);
    }

    public ProgressDialogFactory(Context context, boolean indeterminate, String message) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(false);
        if (message != null) {
            dialog.setMessage(message);
        }
    }
}
