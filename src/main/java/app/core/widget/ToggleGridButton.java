/*
 * Builds a grid cell in code: a FrameLayout stacks a lock image over the icon, with a label below.
 * The state lives in toggleOn, locked and toggleEnabled; each setter that changes what is shown
 * calls updateState, which derives the selected and activated states, the icon dimming and the
 * spoken description. toggleState does nothing while the toggle is disabled or the button locked.
 */
package app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;

/**
 * Grid cell with an icon over a label that shows an on/off state. When the toggle is enabled,
 * toggleState flips the state; a locked button shows a lock icon over its own icon.
 */
public class ToggleGridButton extends LinearLayout {

    public final ImageView iconView;
    public final ImageView lockView;
    public final TextView labelView;
    /**
     * Starts true, so a new button flips on toggleState until setToggleEnabled(false); this flag
     * does not change the drawing.
     */
    public boolean toggleEnabled = true;
    public boolean toggleOn;
    public boolean locked;
    public String accessibilityOn;

    public ToggleGridButton(Context context) {
        this(context, null);
    }

    public ToggleGridButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        lockView = new ImageView(context);
        // Gone until setLocked(true); added second to the frame, it draws on top of the icon.
        lockView.setVisibility(GONE);
        iconFrame.addView(iconView);
        iconFrame.addView(lockView);
        addView(iconFrame);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView);
        updateState();
    }

    /** iconAlias names a string resource holding the image key. */
    public void setIcon(int iconAlias) {
        new ImageLoader().loadImage(iconView, iconAlias);
    }

    public void setLabel(String label) {
        labelView.setText(label);
        updateState();
    }

    public void setLabelColor(int color) {
        labelView.setTextColor(color);
    }

    public void setToggleEnabled(boolean toggleEnabled) {
        this.toggleEnabled = toggleEnabled;
    }

    public void setToogleOn(boolean on) {
        toggleOn = on;
        updateState();
    }

    public void toggleState() {
        if (toggleEnabled && !locked) {
            setToogleOn(!toggleOn);
        }
    }

    public void setAccessibilityOn(String accessibilityOn) {
        this.accessibilityOn = accessibilityOn;
        updateState();
    }

    public void setLockIcon(int iconAlias) {
        new ImageLoader().loadImage(lockView, iconAlias);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        lockView.setVisibility(locked ? VISIBLE : GONE);
        updateState();
    }

    private void updateState() {
        setSelected(toggleOn);
        setActivated(toggleOn);
        // Full opacity only when on and unlocked, so a locked button looks inactive even while
        // toggleOn is true.
        iconView.setAlpha(toggleOn && !locked ? 1f : 0.4f);
        CharSequence label = labelView.getText();
        // When on, accessibilityOn is appended so screen readers hear the state, e.g. label "Pay"
        // and "On" give "Pay On"; setLabel calls this again so the description follows a new
        // label.
        setContentDescription(toggleOn && accessibilityOn != null ? label + " " + accessibilityOn : label);
    }
}
