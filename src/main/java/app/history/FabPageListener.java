package app.history;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the floating button while the history pages are swiped and shows it again once a page
 * has settled.
 */
public class FabPageListener extends ViewPager.SimpleOnPageChangeListener {

    public final AbstractHistoryFragment fragment;
    public final FloatingActionButton fab;

    public FabPageListener(AbstractHistoryFragment fragment, FloatingActionButton fab) {
        this.fragment = fragment;
        this.fab = fab;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            fab.show();
        } else {
            fab.hide();
        }
    }
}
