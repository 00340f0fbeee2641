package com.dortevik.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The login command bar's scroller: a HorizontalScrollView that does not jump to a child that
 * takes focus (the bar keeps its scroll position while the credential fields get focus), and that
 * centres its content when the content is narrower than the bar.
 */
public class FixedHorizontalScrollView extends HorizontalScrollView {

    public FixedHorizontalScrollView(Context context) {
        super(context);
        setFillViewport(true);
    }

    public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
    }

    public FixedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
