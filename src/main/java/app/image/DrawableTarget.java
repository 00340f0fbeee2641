/*
 * Callback that receives a loaded drawable, which may be null, together with its view.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface DrawableTarget<TargetView extends View> {
    void setDrawable(Drawable drawable, TargetView view);
}
