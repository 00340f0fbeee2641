/*
 * Moves a child down in proportion to how far its host slides, where the CoordinatorLayout hosting
 * the child is itself a bottom sheet inside an outer container. The offset reaches the child's
 * full height at the peek position. layoutDependsOn both decides the dependency and applies the
 * translation. onLayoutChild reapplies the fully lowered offset after layout while the sheet rests
 * exactly at peek and the child is untranslated.
 */
package com.dortevik.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.ViewCompat;

public class ExpandParallaxBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior {

    public ExpandParallaxBehavior(Context context, AttributeSet set) {
        super(context, set);

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child,
                                          View dependency) {
        ViewGroup fab = (ViewGroup) child;

        boolean isDependentView = false;

        // check to see if it's a part of a CoordinatorLayout
        if (parent.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            // if it is, check to see if it is controlled by a BottomSheetBehavior
            if (((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior) {
                int peekheight = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior()).getPeekHeight();
                if (peekheight < 0) {
                    // With a negative peek height, 9/16 of the outer container's height is used
                    // instead.
                    peekheight = (int) ((((View) parent.getParent()).getHeight() * 1d / 16d * 9d));
                }
                int fabHeight = fab.getHeight();
                // At or below the peek position, the child is pushed down by its full height, but
                // only when the dependency's top plus the child's height exceeds the child's top.
                if (parent.getTop() >= ((View) parent.getParent()).getHeight() - peekheight) {
                    // Beware of casting. Math order of operations and parenthesis is key.
                    float y = dependency.getTop() + fab.getHeight() - fab.getTop();
                    isDependentView = y > 0;
                    if (isDependentView) {
                        float o = fabHeight;
                        fab.setTranslationY(o);
                    }
                } else {
                    // Above the peek position the offset scales linearly. For example, a 1600 px
                    // container with peek 400 gives distance 1200. A sheet top of 600 gives 0.5,
                    // so a 100 px child moves 50 px, and a top of 0 leaves the child in place.
                    int distance = ((View) parent.getParent()).getHeight() - peekheight;
                    float vp = parent.getTop() * 1f / distance;
                    float o = (int) (vp * 1 * fabHeight);
                    fab.setTranslationY(o);
                    isDependentView = true;
                }
            }
        }

        return isDependentView;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        ViewGroup fab = (ViewGroup) child;
        boolean isDependentView = false;
        // check to see if it's a part of a CoordinatorLayout
        if (parent.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            // if it is, check to see if it is controlled by a BottomSheetBehavior
            if (((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior) {
                int peekheight = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior()).getPeekHeight();
                if (peekheight < 0) {
                    peekheight = (int) ((((View) parent.getParent()).getHeight() * 1d / 16d * 9d));
                }
                int fabHeight = fab.getHeight();
                // Exact equality with the peek position plus zero translation limits this to a
                // layout while resting at peek. Returning true means the behavior handled layout
                // itself, so the child is laid out through parent.onLayoutChild before it is
                // translated.
                if (parent.getTop() == ((View) parent.getParent()).getHeight() - peekheight && ((View) fab).getTranslationY() == 0) {
                    parent.onLayoutChild(child, layoutDirection);
                    fab.setTranslationY(fabHeight);
                    isDependentView = true;

                }
            }
        }

        return isDependentView;
    }

}
