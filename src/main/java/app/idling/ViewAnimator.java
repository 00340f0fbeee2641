package app.idling;

import android.content.Context;
import android.view.View;

/**
 * Fades views in.
 */
public class ViewAnimator {

    public final Context context;

    public ViewAnimator(Context context) {
        this.context = context;
    }

    /** Fades the view in over the given milliseconds. */
    public void animate(View view, long durationMs) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMs).start();
    }
}
