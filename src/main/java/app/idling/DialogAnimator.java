package app.idling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Small view animations: bars that fold in and out, and dialogs that open and close as a circle
 * growing from or shrinking to one corner.
 */
public class DialogAnimator {

    public enum Corner { TOP_LEFT_CORNER, TOP_RIGHT_CORNER, BOTTOM_LEFT_CORNER, BOTTOM_RIGHT_CORNER }

    public static final long DURATION = 250;

    public final Context context;

    public DialogAnimator(Context context) {
        this.context = context;
    }

    /** Makes the view visible and unfolds it around its pivot. */
    public void show(View view) {
        view.setVisibility(View.VISIBLE);
        view.setScaleY(0f);
        view.animate().scaleY(1f).setDuration(DURATION).setListener(null).start();
    }

    /** Folds the view around its pivot, then removes it from the layout. */
    public void hide(final View view) {
        view.animate().scaleY(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setScaleY(1f);
            }
        }).start();
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(View view) {
        show(view);
    }

    public void hideView(View view) {
        hide(view);
    }

    public void animateIn(View view) {
        show(view);
    }

    /** Fades the view in. */
    public void animateView(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION).setListener(null).start();
    }

    /** Has accessibility services read the view out. */
    public void announce(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Starts shrinking the dialog's content to the corner and dismisses the dialog at the end.
     * Returns the running animator, or null when the content is not laid out; then the dialog is
     * dismissed at once. With fromCenter the circle shrinks to the centre instead.
     */
    public static Animator createCloseAnimator(final Dialog dialog, View root, boolean fromCenter, Corner corner) {
        if (!root.isAttachedToWindow() || root.getWidth() == 0) {
            dialog.dismiss();
            return null;
        }
        int[] center = center(root, fromCenter, corner);
        float radius = (float) Math.hypot(root.getWidth(), root.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(root, center[0], center[1], radius, 0);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.dismiss();
            }
        });
        animator.start();
        return animator;
    }

    public static void animateDismiss(Dialog dialog, View root, boolean fromCenter, Corner corner) {
        createCloseAnimator(dialog, root, fromCenter, corner);
    }

    /** Grows the view from the corner to its full size. */
    public static void animateOpen(View root, boolean fromCenter, Corner corner) {
        if (!root.isAttachedToWindow() || root.getWidth() == 0) {
            return;
        }
        int[] center = center(root, fromCenter, corner);
        Animator animator = ViewAnimationUtils.createCircularReveal(root, center[0], center[1], 0,
                (float) Math.hypot(root.getWidth(), root.getHeight()));
        animator.setDuration(DURATION);
        animator.start();
    }

    static int[] center(View root, boolean fromCenter, Corner corner) {
        if (fromCenter) {
            return new int[]{root.getWidth() / 2, root.getHeight() / 2};
        }
        boolean right = corner == Corner.TOP_RIGHT_CORNER || corner == Corner.BOTTOM_RIGHT_CORNER;
        boolean bottom = corner == Corner.BOTTOM_LEFT_CORNER || corner == Corner.BOTTOM_RIGHT_CORNER;
        return new int[]{right ? root.getWidth() : 0, bottom ? root.getHeight() : 0};
    }
}
