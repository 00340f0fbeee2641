/*
 * Builds, without a layout file, a vertical LinearLayout holding an ImageView above a centered
 * TextView; the setters pass drawables, text and colors straight to those two children, which are
 * also public fields.
 */
package app.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon with a label under it, as a menu cell.
 */
public class LabeledIconView extends LinearLayout {

    public final ImageView icon;
    public final TextView label;

    public LabeledIconView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here; adding the icon before the label fixes the vertical order, and
     * horizontal centering keeps a narrow icon aligned over a wider label.
     */
    public LabeledIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon);
        addView(label);
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIconImage(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setLabelText(CharSequence text) {
        label.setText(text);
    }

    public void setLabelTextColor(int color) {
        label.setTextColor(color);
    }
}
