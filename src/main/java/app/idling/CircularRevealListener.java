package app.idling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides its view once a circular hide animation has ended.
 */
public class CircularRevealListener extends AnimatorListenerAdapter {

    public final View view;

    public CircularRevealListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
