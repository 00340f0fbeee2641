/*
 * Flips one grid button and its entry's `enabled` flag together. It then shows the activity's save
 * button with an animation when the selections differ from the snapshot and the button is not
 * visible. When they match again and the button is not already gone, it hides the button with an
 * animation.
 */
package app.cards.legacy.ui;

import android.view.View;

import app.idling.DialogAnimator;
import app.model.account.Account;
import app.core.widget.ToggleGridButton;

public class ToggleClickListener implements View.OnClickListener {

    public final BaseCardControlsActivity activity;
    public final ToggleGridButton toggleButton;
    public final Account cardType;

    public ToggleClickListener(BaseCardControlsActivity activity, ToggleGridButton toggle, Account type) {
        this.activity = activity;
        this.toggleButton = toggle;
        this.cardType = type;
    }

    @Override
    public void onClick(View v) {
        toggleButton.toggleState();
        this.cardType.enabled = !this.cardType.enabled; // switch notion of 'on'
        DialogAnimator animator = new DialogAnimator(activity);
        if (activity.hasUnsavedChanges() && activity.saveButton.getVisibility() != View.VISIBLE) {
            final View saveButton = activity.saveButton;
            saveButton.setVisibility(View.VISIBLE);
            // Shows from a fixed pivot of 130, while hiding pivots on the button's current height.
            saveButton.setPivotY(130);
            animator.showView(saveButton);
        } else if (!activity.hasUnsavedChanges() && activity.saveButton.getVisibility() != View.GONE) {
            final View saveButton = activity.saveButton;
            saveButton.setPivotY(saveButton.getHeight());
            animator.hideView(saveButton);
        }
    }
}
