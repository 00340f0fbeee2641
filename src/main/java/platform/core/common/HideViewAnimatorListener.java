/*
 * Listener that sets its view to GONE when an animator finishes.
 */
package platform.core.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a view when an animation ends.
 */
public class HideViewAnimatorListener extends AnimatorListenerAdapter {

    public final View view;

    public HideViewAnimatorListener(View view) {
        this.view = view;
    }

    /**
     * Cancelling an Animator also calls onAnimationEnd, so a cancelled animation still hides the
     * view.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
