/*
 * Glide view target that hands results to a DrawableTarget through a weakly held view. A loaded
 * drawable is passed with the view, a failure passes null, and nothing is passed once the view has
 * been collected. ImageLoader also calls deliver directly for state lists it builds outside Glide.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

public class WeakDrawableTarget<T extends View> extends CustomViewTarget<T, Drawable> {

    public final WeakReference<T> viewRef;
    public final DrawableTarget<T> callback;

    @Override
    public void onLoadFailed(Drawable drawable) {
        T view = viewRef.get();
        if (view != null) {
            callback.setDrawable(null, view);
        }
    }

    @Override
    public void onResourceCleared(Drawable drawable) {
    }

    public void deliver(Drawable drawable) {
        final T view = viewRef.get();
        String message = "Got a drawable from glide, view is " + view;
        if (view != null) {
            callback.setDrawable(drawable, view);
        }
    }

    public WeakDrawableTarget(T view, DrawableTarget<T> callback) {
        // super also hands the view to CustomViewTarget, which Glide uses to size and track the
        // request.
        super(view);
        viewRef = new WeakReference<>(view);
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition transition) {
        deliver(resource);
    }
}
