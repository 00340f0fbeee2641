/*
 * Draws a horizontally scrolling row of tab labels that follows a ViewPager's pages. setViewPager
 * builds one equal-width TextView per adapter page inside the TabStrip and registers a page-change
 * listener. Scroll callbacks pass the page position and fractional offset to TabStrip, which
 * stores them and redraws, while the outer view smooth-scrolls toward the moving tab.
 * TabStrip.onDraw paints a thin divider after every tab but the last, and a bar under the selected
 * tab that slides toward the next tab as the offset grows. Tabs are built only in setViewPager, so
 * it must be called again after the pager's adapter changes.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager: one tab per page title, a bar under the selected tab and dividers
 * between tabs. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view; it holds the tabs and the drawing state.
     */
    public final TabStrip tabStrip;
    public ViewPager viewPager;
    /**
     * Kept so the next setViewPager call can detach it; otherwise the old pager would keep moving
     * this strip.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so the weight-1 tabs share the whole
        // row when they would fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must not be empty, because onDraw picks the bar color by selected position modulo the array
     * length; with one color every tab uses it.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Must not be empty; onDraw picks a divider color by the index of the tab left of the divider,
     * modulo the length.
     */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so passing null leaves an empty strip with no listener attached.
        tabStrip.removeAllViews();
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = null;
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        // Connects pager scrolling to the strip's indicator and to this view's own scroll
        // position.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                tabStrip.onPageScrolled(position, offset);
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the tab's left edge, moved by the offset share of its width, sits
                    // at the view's left edge; a 200px tab at left 400 with offset 0.5 scrolls to
                    // x 500.
                    smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Resets the offset to 0 and marks only the chosen tab as selected, so
                // selected-state text styling follows the page.
                tabStrip.onPageScrolled(position, 0f);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // Converts 16dp to pixels, e.g. 48px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Final copy of the index for the click lambda.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == viewPager.getCurrentItem());
            // Reads the viewPager field at tap time, not the pager this tab was built for.
            tab.setOnClickListener(v -> SlidingTabLayout.this.viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Places the bar under the current page before any scroll callback arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    /** Holds the tabs and draws the selection bar and the dividers. */
    public static class TabStrip extends LinearLayout {

        public int[] indicatorColors = {0xFF33B5E5};
        public int[] dividerColors = {0x20000000};
        /**
         * Page index from the pager; selectionOffset is the fraction, from 0 up to 1, that has
         * been scrolled toward the next page.
         */
        public int selectedPosition;
        public float selectionOffset;
        public final Paint paint = new Paint();
        public final float density;

        public TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default; without this the bar and dividers would never
            // be painted.
            setWillNotDraw(false);
            // Pixels per dp, used for the 1dp divider width and the 3dp bar height.
            density = getResources().getDisplayMetrics().density;
        }

        public void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int count = getChildCount();
            // Stops one short of the count, so 3 tabs get 2 dividers, after tabs 0 and 1.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                // A 1dp-wide line at the child's right edge, covering the middle half of the
                // strip's height.
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density, height * 3 / 4f, paint);
            }
            // Null when the position has no tab, e.g. an empty strip, so nothing more is drawn.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Blends the edges toward the next tab; with selected 0..100, next 100..200 and offset
            // 0.25, the bar spans 25..125.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The color follows selectedPosition, so it changes when the position changes, not
            // gradually during the blend.
            paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // A 3dp-tall bar flush with the strip's bottom.
            canvas.drawRect(left, height - 3 * density, right, height, paint);
        }
    }
}
