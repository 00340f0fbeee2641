/*
 * Resizes its measured width before FrameLayout measures: a share of the offered width, raised to
 * a dp minimum, lowered to a dp maximum, and cut to the offered width. Each setter asks for a new
 * layout.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The login form's container: its width is a share of the available width
 * ({@link #setWidthPercent}), kept between a minimum and a maximum in dp, but never wider than
 * the space given.
 */
public class LoginContainerFrameLayout extends FrameLayout {

    /**
     * With these defaults, 1.0 and no limits, the width equals the offered width.
     */
    public double widthPercent = 1.0;
    public int minWidthDp = 0;
    public int maxWidthDp = Integer.MAX_VALUE;

    public LoginContainerFrameLayout(Context context) {
        super(context);
    }

    public LoginContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginContainerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
        requestLayout();
    }

    public void setMinWidthDp(int minWidthDp) {
        this.minWidthDp = minWidthDp;
        requestLayout();
    }

    public void setMaxWidthDp(int maxWidthDp) {
        this.maxWidthDp = maxWidthDp;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED spec there is no width to take a share of, so the spec is passed on
        // unchanged.
        if (mode != MeasureSpec.UNSPECIFIED) {
            final int available = MeasureSpec.getSize(widthMeasureSpec);
            final float density = getResources().getDisplayMetrics().density;
            // For 1000 px offered, a share of 0.5, density 2, a minimum of 300 dp and a maximum of
            // 400 dp: 500 rises to 600, stays under 800, and stays within 1000, so the width is
            // 600 px.
            int width = (int) (available * widthPercent);
            width = Math.max(width, (int) (minWidthDp * density));
            if (maxWidthDp != Integer.MAX_VALUE) {
                width = Math.min(width, (int) (maxWidthDp * density));
            }
            // This cap comes last, so even the minimum can never exceed the offered width.
            width = Math.min(width, available);
            // EXACTLY makes the frame and its children use the computed width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
