package app.idling;

import android.content.DialogInterface;
import android.view.View;

/**
 * Opens a dialog's content as a circle growing from one corner.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {

    public final View root;
    public final DialogAnimator.Corner corner;

    public DialogShowListener(View root, DialogAnimator.Corner corner) {
        this.root = root;
        this.corner = corner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        root.post(() -> DialogAnimator.animateOpen(root, false, corner));
    }
}
